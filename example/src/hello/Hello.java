/*
 * Prints the greeting for the first argument, or for "world" when there is none.
 */
package hello;

public class Hello
{
	public static void main(String[] args)
	{
		System.out.println(Greeting.text(args.length > 0 ? args[0] : "world"));
	}
}
