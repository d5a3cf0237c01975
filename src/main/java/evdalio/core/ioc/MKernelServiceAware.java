package evdalio.core.ioc;

/**
 * Represents one class/interface used to execute the initialization process after the IOC container is finished initializing.
 * 
 */
public interface MKernelServiceAware
{
	public void doInit();
}
