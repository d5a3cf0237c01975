package evdalio.core.ioc.meta;

/**
 * Scope of a service, from a Scope tag or a componentScope attribute. With no services it is keyed
 * by the component name alone; otherwise by "component.service" for each service, the names of the
 * calling services for which the scoped service is chosen.
 */
public class MKernelApplicationScope {
	
	/** The component name. */
	private String componentName;
	
	/** The services. */
	private String[] services;

	/**
	 * Gets the component name.
	 *
	 * @return the component name
	 */
	public String getComponentName() {
		return componentName;
	}

	/**
	 * Sets the component name.
	 *
	 * @param componentName the new component name
	 */
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	/**
	 * Gets the services.
	 *
	 * @return the services
	 */
	public String[] getServices() {
		return services;
	}

	/**
	 * Sets the services.
	 *
	 * @param services the new services
	 */
	public void setServices(String[] services) {
		this.services = services;
	}
}
