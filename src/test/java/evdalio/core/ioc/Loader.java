/*
 * Loader sets propLoaded to "loaded" in the registry it is given; ServicesTest reads that value
 * back.
 */
package evdalio.core.ioc;

import evdalio.core.ioc.impl.MKernelRegistry;

/**
 * Test properties loader.
 */
public class Loader implements MKernelPropertiesLoader
{
	public void loadProperties(MKernelRegistry registry)
	{
		registry.setProperty("propLoaded", "loaded");
	}
}
