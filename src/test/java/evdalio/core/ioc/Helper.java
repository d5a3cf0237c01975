package evdalio.core.ioc;

/**
 * Test bean with a label, set by property or by constructor.
 */
public class Helper
{
	public String label;

	public Helper(){}

	public Helper(String label){ this.label = label; }

	public void setLabel(String label){ this.label = label; }
}
