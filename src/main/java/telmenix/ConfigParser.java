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
   private boolean cancelled;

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
         this.tokenizer.resetSyntax();
         this.tokenizer.whitespaceChars(0, 32);
         this.tokenizer.wordChars(65, 90);
         this.tokenizer.wordChars(97, 122);
         this.tokenizer.wordChars(48, 57);
         this.tokenizer.wordChars(46, 46);
         this.tokenizer.quoteChar(34);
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

   public void cancel() {
      this.cancelled = true;
   }

   public boolean readNext() {
      boolean abort = TileManager.cancelled;
      boolean pending = this.cancelled;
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
                  if (tokenType == -1) {
                     return false;
                  }

                  switch(state) {
                  case 0:
                     if (tokenType == 10) {
                        state = 0;
                     } else if (tokenType == -3) {
                        firstToken = this.tokenizer.sval;
                        state = 1;
                     } else {
                        state = 5;
                     }
                     break;
                  case 1:
                     if (tokenType == 61) {
                        state = 2;
                     } else {
                        state = 5;
                     }
                     break;
                  case 2:
                     if (tokenType == 34) {
                        secondToken = this.tokenizer.sval;
                        state = 3;
                     } else {
                        state = 5;
                     }
                     break;
                  case 3:
                     if (tokenType == 10) {
                        state = 4;
                     } else {
                        state = 5;
                     }
                     break;
                  case 5:
                     // malformed line: read up to its end
                     if (tokenType == 10) {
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

            this.key = firstToken;
            this.value = secondToken;
            return true;
         }

         this.cancelled = false;
         pending = true;
      }

      return pending;
   }
}
