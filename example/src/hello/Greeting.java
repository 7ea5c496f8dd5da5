/*
 * Builds a greeting by placing the given name between "Hello, " and "!".
 */
package hello;

public class Greeting
{
	public static String text(String name)
	{
		return "Hello, " + name + "!";
	}
}
