package evdalio.core.ioc;

import evdalio.core.ioc.impl.MKernelRegistry;

/**
 * Represents one class/interface used to load properties from the custom data sources(Database,External file .etc).
 * Noted:The properties loading process should be executed at before the IOC phase, and must be used to help the parser  
 *      framework to resolve the place holder properties.
 * 
 */
public interface MKernelPropertiesLoader
{
	/**
	 * Called for a top-level Properties tag whose loader attribute names this class. Properties go
	 * straight into the given registry.
	 */
	public void loadProperties(MKernelRegistry registry);
}
