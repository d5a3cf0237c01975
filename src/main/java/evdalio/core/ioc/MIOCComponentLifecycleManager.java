package evdalio.core.ioc;

/**
 * Represents the class used to managed the component lifecycle.
 * 
 */
public interface MIOCComponentLifecycleManager
{
	public void initComponent();
	
	public void destroy();
}
