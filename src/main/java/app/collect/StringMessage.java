/*
 * Public subclass that only passes its string to StringMessageBase.
 */
package app.collect;

public class StringMessage extends StringMessageBase
{
	public StringMessage(String s) {
		super(s);
	}
}
