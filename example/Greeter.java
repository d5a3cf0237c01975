/*
 * Greeter builds a one-line greeting from values given through its setters and from the name of
 * the Audience it is given. It is the sample service that Main fetches from the container as
 * "greeter" and prints.
 */
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Example service with typed properties and a reference to another service.
 */
public class Greeter
{
	private String greeting;
	private int times;
	private BigDecimal price;
	private Date since;
	private Audience audience;

	public void setGreeting(String greeting){ this.greeting = greeting; }
	public void setTimes(int times){ this.times = times; }
	public void setPrice(BigDecimal price){ this.price = price; }
	public void setSince(Date since){ this.since = since; }
	public void setAudience(Audience audience){ this.audience = audience; }

	public String greet()
	{
		// Every setter must have been called first: a null audience or since makes this line
		// throw, and the other values would print as "null" or 0. For example, "Hello", name
		// "World", 3 and 2.50 give "Hello, World! (3 times, 2.50 each, since " followed by the
		// date in yyyy-MM-dd form.
		return greeting + ", " + audience.getName() + "! (" + times + " times, " + price + " each, since "
				+ new SimpleDateFormat("yyyy-MM-dd").format(since) + ")";
	}
}
