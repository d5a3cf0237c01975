/**
 * Example service referred to by the greeter.
 */
public class Audience
{
	private String name;

	public String getName(){ return name; }
	public void setName(String name){ this.name = name; }
}
