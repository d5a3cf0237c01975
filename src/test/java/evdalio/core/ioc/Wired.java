package evdalio.core.ioc;

/**
 * Test bean whose properties are only ever auto-wired.
 */
public class Wired
{
	public String wireGreeting;
	public Helper wireHelper;

	public void setWireGreeting(String wireGreeting){ this.wireGreeting = wireGreeting; }
	public void setWireHelper(Helper wireHelper){ this.wireHelper = wireHelper; }
}
