/*
 * Static helpers for the TelmeNix applet. They cover a domain hash and key check that decides
 * whether two applet methods get called, reflective access to page state and to a
 * script-evaluation class, address resolution and document display, and small sleep, status and
 * hex checks. Method names, a class name and printed messages are stored scrambled and are turned
 * back by unscramble at each use. invokeViewerMethod depends on fetchState for the page address
 * and on hashName, which hashes extractHost's result.
 */
package telmenix;

import java.applet.Applet;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public class ViewerUtil {
   // Hashes the domain part of the given address.
   public static long hashName(String s) {
      boolean abort = TileManager.cancelled;
      long[] hashTable = {31L, 37L, 41L, 43L, 47L, 53L, 59L, 61L};
      // Each step keeps the low 12 bits, adds the character and multiplies by a prime picked by
      // position mod 8. For host "ab": (324+97)*31 = 13051, then (763+98)*37 = 31857.
      long n = 16708L;
      String host = extractHost(s);
      int i = 0;

      while (i < host.length()) {
         n = ((n & 4095L) + (long)host.charAt(i)) * hashTable[i & 7];
         ++i;
         if (abort) {
            return n;
         }

         if (abort) {
            break;
         }
      }

      System.out.println(unscramble("\036 P26:6](~") + host);
      return n;
   }

   public static void invokeViewerMethod(TelmeNix applet) {
      boolean abort = TileManager.cancelled;
      int licensed = 0;
      String state = fetchState(applet).toString();
      state.toLowerCase();
      String address = state;
      int result;

      checked: {
         if (!abort) {
            // only pages served over http need a matching key
            if (address.charAt(0) != 'h') {
               licensed = 1;
               if (!abort) {
                  result = licensed;
                  break checked;
               }
            }

            address = state;
         }

         // The key is the result of calling an applet method, found by name, with one fixed
         // argument, and it must equal the decimal text of the hash, such as "31857". If no method
         // matches, or the call fails or returns a non-string, key stays empty and the check
         // fails.
         long hash = ViewerUtil.hashName(address);
         String key = "";

         lookup: {
            try {
               Object[] args = new Object[1];
               args[0] = unscramble("> P");
               Method[] methods = applet.getClass().getMethods();

               for(int i = 0; i < methods.length; ++i) {
                  String name = methods[i].getName();
                  if (!abort) {
                     result = name.compareTo(unscramble("2 ]B?'$Dw*07"));
                     if (abort) {
                        break lookup;
                     }

                     if (result != 0) {
                        continue;
                     }

                     name = (String)methods[i].invoke(applet, args);
                  }

                  key = name;
                  if (!abort) {
                     break;
                  }
               }
            } catch (Exception e) {
            }

            result = String.valueOf(hash).equals(key) ? 1 : 0;
         }

         if (!abort) {
            if (result != 0) {
               licensed = 1;
            }

            result = licensed;
         }
      }

      // Without a match nothing more happens. With a match, every applet method whose name matches
      // either of two scrambled names is called with a single null argument.
      if (!abort) {
         if (result == 0) {
            return;
         }

         result = 1;
      }

      try {
         Object[] args = new Object[result];
         args[0] = null;
         Method[] methods = applet.getClass().getMethods();

         for(int i = 0; i < methods.length; ++i) {
            int compared = methods[i].getName().compareTo(unscramble("6$"));
            if (!abort) {
               if (compared == 0) {
                  methods[i].invoke(applet, args);
                  if (!abort) {
                     continue;
                  }
               }

               String name = methods[i].getName();
               if (abort) {
                  continue;
               }

               compared = name.compareTo(unscramble("2$"));
            }

            if (compared == 0) {
               methods[i].invoke(applet, args);
            }
         }
      } catch (Exception e) {
      }
   }

   public static Object fetchState(TelmeNix applet) {
      // A non-null getData result is returned as it is; otherwise the state is fetched by
      // reflection and handed to sdb.
      if (applet.getData() != null) {
         return applet.getData();
      }

      try {
         Method getter = null;
         Method[] methods = applet.getClass().getMethods();

         for(int i = 0; i < methods.length; ++i) {
            if (methods[i].getName().compareTo(unscramble("2 ]V160Dw0!\007Ha;")) == 0) {
               getter = methods[i];
               break;
            }
         }

         Object state = getter.invoke(applet, null);
         applet.sdb(state);
         return state;
      } catch (Exception e) {
         // Any failure, including no matching method (getter stays null), gives an empty string.
         return "";
      }
   }

   public static String evalScript(Applet applet, String expression) {
      boolean abort = TileManager.cancelled;
      String checked = expression;
      if (!abort) {
         // Null and empty expressions return null without loading anything.
         if (checked == null) {
            return null;
         }

         checked = expression;
      }

      if (checked.equals("")) {
         return null;
      }

      String result;
      try {
         Method factory = null;
         Method call = null;
         // The target class is loaded by name, and of its public methods the last ones named like
         // the factory and the call are kept.
         Class target = Class.forName(unscramble("; ]a=45L<443Ha=',Yfp\037\026fp40&]"));
         Method[] methods = target.getMethods();
         int i = 0;
         int compared;

         while (true) {
            if (i < methods.length) {
               compared = methods[i].getName().compareTo(unscramble("2 ]E7;!Fe"));
               if (abort) {
                  break;
               }

               if (compared == 0) {
                  factory = methods[i];
               } else if (methods[i].getName().compareTo(unscramble("03H~")) == 0) {
                  call = methods[i];
               }

               ++i;
               continue;
            }

            // both calls take a single argument
            compared = 1;
            break;
         }

         Object[] args = new Object[compared];
         args[0] = applet;
         // The factory is called statically with the applet, then the call runs the expression on
         // the instance it returned; a non-string result is converted with toString.
         Object instance = factory.invoke(target, args);
         args[0] = expression;
         Object value = call.invoke(instance, args);
         if (!abort) {
            if (value instanceof String) {
               result = (String)value;
            } else {
               result = value.toString();
            }
         } else {
            result = value.toString();
         }

         return result;
      } catch (InvocationTargetException e) {
         // Failures come back as text instead of being thrown: the wrapped exception for errors
         // inside the invoked methods, and the exception itself otherwise, including a null result
         // from the call.
         result = "" + e.getTargetException();
      } catch (Exception e) {
         result = "" + e;
      }

      return result;
   }

   // Returns the last two labels of the host in the given address.
   public static String extractHost(String s) {
      int start = s.indexOf(58) + 3;
      int end = s.indexOf(47, start);
      if (end < 0) {
         end = s.length();
      }

      int dot = s.lastIndexOf(46, s.lastIndexOf(46, end - 1) - 1);
      if (dot < 0) {
         dot = start - 1;
      }

      return s.substring(dot + 1, end);
   }

   public static URL resolveUrl(Applet applet, String url) {
      URL resolved;
      try {
         if (url.length() == 0) {
            return null;
         }

         resolved = new URL(url);
      } catch (MalformedURLException e) {
         // relative address: resolve against the page's directory
         try {
            String base = applet.getDocumentBase().toString();
            String directory;
            try {
               // Keeps the base up to and including its last slash, so on a page at
               // .../dir/page.html the address img.gif resolves to .../dir/img.gif.
               directory = base.substring(0, base.lastIndexOf(47) + 1);
            } catch (Exception badBase) {
               return null;
            }

            resolved = new URL(directory + url);
         } catch (MalformedURLException stillMalformed) {
            // Prints the address that could not be resolved and returns null.
            System.out.println(unscramble("\027$M2\013\007\011\0232") + url + "");
            resolved = null;
         }
      }

      return resolved;
   }

   public static void showDocument(TelmeNix applet, String url, String target) {
      if (url != null) {
         try {
            URL resolved = ViewerUtil.resolveUrl(applet, url);
            // A non-empty target is passed through, and a null or empty one is replaced by a fixed
            // scrambled default. A null url does nothing, and any exception is ignored.
            if (target != null) {
               if (!target.equals("")) {
                  applet.getAppletContext().showDocument(resolved, target);
                  return;
               }
            }

            target = unscramble("\0126L~8");
            applet.getAppletContext().showDocument(resolved, target);
         } catch (Exception e) {
         }
      }
   }

   // Shows the entered level's tooltip on the status bar.
   public static void showLevel(Applet applet, String tooltip) {
      if (tooltip != null) {
         applet.showStatus(tooltip);
      }
   }

   public static void sleep(int millis) {
      try {
         Thread.sleep((long)millis);
      } catch (InterruptedException e) {
      }
   }

   public static boolean isHexDigit(String s) {
      boolean abort = TileManager.cancelled;
      // True only when every character is 0-9 or A-F in either case, so an empty string counts as
      // valid; Character.isDigit also accepts non-ASCII digits.
      boolean valid = true;
      int i = 0;

      while (i < s.length()) {
         char ch = Character.toUpperCase(s.charAt(i));
         if (!abort) {
            if (!Character.isDigit(ch) && (ch < 'A' || ch > 'F')) {
               valid = false;
            }

            ++i;
         }

         if (abort) {
            break;
         }
      }

      return valid;
   }

   // Reverses the XOR scrambling of string constants.
   private static String unscramble(String s) {
      // Each character is XORed with a key from a five-value cycle chosen by its position, so
      // applying the function twice gives back the input.
      char[] chars = s.toCharArray();
      int length = chars.length;
      int i = 0;

      do {
         int key;
         switch(i % 5) {
         case 0:
            key = 85;
            break;
         case 1:
            key = 69;
            break;
         case 2:
            key = 41;
            break;
         case 3:
            key = 18;
            break;
         default:
            key = 94;
         }

         chars[i] = (char)(chars[i] ^ key);
         ++i;
      } while(i < length);

      return new String(chars);
   }
}
