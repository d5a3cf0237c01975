/*
 * Fallback source for service names the container cannot resolve itself.
 */
package evdalio.core.ioc.impl;

public interface MKernelIOCExtServiceLocator {
	
	Object getService(String serviceName);

}
