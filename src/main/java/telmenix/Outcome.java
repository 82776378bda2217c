/*
 * Mutable holder whose only state is one public boolean result.
 */
package telmenix;

class Outcome
{
  public boolean result;
}
