/*
 * Holds package-wide boolean, integer and 24-bit RGB color constants, a 1000 millisecond delay and
 * four string labels. The static initializer fills the labels once through a private XOR decoder.
 */
package telmenix;

public class ViewerConstants
{
  static final boolean flagOff = false;
  static final boolean flagOn = true;
  static final String labelOne;
  static final String labelTwo;
  static final String labelThree;
  static final String labelFour;
  static final int noneCode = -1;
  static final int codeZero = 0;
  static final int codeOne = 1;
  static final int codeTwo = 2;
  static final int codeThree = 3;
  static final int kindZero = 0;
  static final int kindOne = 1;
  static final int kindTwo = 2;
  static final int kindThree = 3;
  static final int levelZero = 0;
  static final int levelOne = 1;
  static final int levelTwo = 2;
  static final int choiceZero = 0;
  static final int choiceOne = 1;
  static final int choiceTwo = 2;
  static final int colorRed = 16729088;
  static final int colorTeal = 17663;
  static final int colorCream = 16776994;
  static final int colorWhite = 16777215;
  static final int delayMillis = 1000;
  static final int modeZero = 0;
  static final int modeOne = 1;
  static final int modeTwo = 2;
  
  static
  {
    // Runs once when the class is initialized; the labels are final, so these are their only
    // assignments.
    labelOne = decodeString("");
    labelTwo = decodeString("");
    labelThree = decodeString("");
    labelFour = decodeString("");
  }
  
  // XOR-decodes an encoded string literal with a five-value key
  private static String decodeString(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    int m = arrayOfChar.length;
    int i = m > 1 ? 1 : 0;
    // The flag i makes the first pass run for a one-character string, after which j < m bounds the
    // loop.
    for (int j = 0; (i == 0) || (j < m); j++)
    {
      // The key constant cycles with position mod 5, so position 6 is XORed with the same constant
      // as position 1.
      arrayOfChar[j] = ((char)(arrayOfChar[j] ^ (j % 5 == 0 ? 0x1C : j % 5 == 1 ? 55 : j % 5 == 2 ? 112 : j % 5 == 3 ? 12 : 99)));
      i = m != 0 ? 1 : 0;
    }
    return new String(arrayOfChar);
  }
}
