import evdalio.core.ioc.MKernelIOC;
import evdalio.core.ioc.MKernelIOCFactory;

/**
 * Example caller: reads services.xml from the classpath and prints the configured greeter.
 */
public class Main
{
	public static void main(String[] args)
	{
		MKernelIOCFactory.initialize(new String[] { "services.xml" });
		MKernelIOC ioc = MKernelIOCFactory.getIocContainer();
		Greeter greeter = ioc.getService("greeter");
		System.out.println(greeter.greet());
	}
}
