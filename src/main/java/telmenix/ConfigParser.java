/*
 * Reads a text resource one line at a time as key = "value" pairs. open gets the bytes from
 * ImageLoader's getData and sets up a StreamTokenizer; it returns false when no bytes come back.
 * Each readNext then consumes one line and stores its parts for getKey and getValue. pushBack
 * makes the next readNext report success without reading, so the same pair is seen again. open
 * must return true before readNext is called, because the tokenizer is only created there.
 */
package telmenix;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;

class ConfigParser {
   private String source;
   private StreamTokenizer tokenizer;
   private String key;
   private String value;
   private byte[] data;
   private boolean pushedBack;

   ConfigParser(String url) {
      this.source = url;
      this.key = null;
      this.value = null;
   }

   public boolean open() {
      this.data = new ImageLoader(this.source, null).getData(true);
      if (this.data != null) {
         BufferedReader streamReader = new BufferedReader(
            new InputStreamReader(new ByteArrayInputStream(this.data))
         );
         this.tokenizer = new StreamTokenizer(streamReader);
         // Replaces the default syntax: control characters and space separate tokens, and words
         // are runs of letters, digits and dots. Text in double quotes is one token, and line ends
         // come back as tokens, so a pair cannot span lines.
         this.tokenizer.resetSyntax();
         this.tokenizer.whitespaceChars(0, ' ');
         this.tokenizer.wordChars('A', 'Z');
         this.tokenizer.wordChars('a', 'z');
         this.tokenizer.wordChars('0', '9');
         this.tokenizer.wordChars('.', '.');
         this.tokenizer.quoteChar('"');
         this.tokenizer.eolIsSignificant(true);
         return true;
      } else {
         return false;
      }
   }

   public final String getKey() {
      return this.key;
   }

   public final String getValue() {
      return this.value;
   }

   public void pushBack() {
      this.pushedBack = true;
   }

   /**
    * Returns false only at end of input, leaving the previous key and value in place; otherwise it
    * returns true. When TileManager.cancelled is set, it returns the push-back flag without
    * reading anything.
    */
   public boolean readNext() {
      boolean abort = TileManager.cancelled;
      boolean pending = this.pushedBack;
      if (!abort) {
         if (!pending) {
            String firstToken = null;
            String secondToken = null;

            try {
               // reads one line of the form: key = "value"
               int state = 0;
               while (state != 4) {
                  if (state == 6) {
                     break;
                  }

                  int tokenType = this.tokenizer.nextToken();
                  // End of input in the middle of a line also returns false, so a last pair with
                  // no line end after it is dropped.
                  if (tokenType == StreamTokenizer.TT_EOF) {
                     return false;
                  }

                  switch(state) {
                  case 0:
                     if (tokenType == StreamTokenizer.TT_EOL) {
                        state = 0;
                     } else if (tokenType == StreamTokenizer.TT_WORD) {
                        firstToken = this.tokenizer.sval;
                        state = 1;
                     } else {
                        state = 5;
                     }
                     break;
                  case 1:
                     if (tokenType == '=') {
                        state = 2;
                     } else {
                        state = 5;
                     }
                     break;
                  case 2:
                     if (tokenType == '"') {
                        secondToken = this.tokenizer.sval;
                        state = 3;
                     } else {
                        state = 5;
                     }
                     break;
                  case 3:
                     if (tokenType == StreamTokenizer.TT_EOL) {
                        state = 4;
                     } else {
                        state = 5;
                     }
                     break;
                  case 5:
                     // malformed line: read up to its end
                     if (tokenType == StreamTokenizer.TT_EOL) {
                        state = 6;
                     } else {
                        state = 5;
                     }
                     break;
                  default:
                     break;
                  }
               }
            } catch (Exception e) {
            }

            // A malformed line still returns true: for the line name x the key is name and the
            // value is null, so callers must check both.
            this.key = firstToken;
            this.value = secondToken;
            return true;
         }

         // Consumes the push-back, so each pushBack gives only one repeat.
         this.pushedBack = false;
         pending = true;
      }

      return pending;
   }
}
