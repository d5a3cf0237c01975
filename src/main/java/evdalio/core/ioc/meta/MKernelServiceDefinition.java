package evdalio.core.ioc.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of one service. componentName and applicationScopes decide the keys it is
 * registered under in MKernelServiceRepository. link and linkComponentName send the lookup on to
 * another repository. single and autoPrompt default to true. The lists start empty rather than
 * null.
 */
public class MKernelServiceDefinition {
	
	/** The name. */
	private String name;
	
	/** The component name. */
	private String componentName;
	
	/** The aop ref. */
	private String aopRef;
	
	/** The lifecycle. */
	private String lifecycle;
	
	/** The clazz name. */
	private String clazzName;
	
	/** The link. */
	private String link;
	
	/** The link component name. */
	private String linkComponentName;
	
	/** The single. */
	private boolean single = true;
	
	/** The auto prompt. */
	private boolean autoPrompt = true;
	
	/** The clazz. */
	private Class clazz;

	/** The application scopes. */
	private List<MKernelApplicationScope> applicationScopes = new ArrayList<MKernelApplicationScope>();
	
	/** The properties. */
	private List<MKernelServicePropertyDefinition> properties = new ArrayList<MKernelServicePropertyDefinition>();
	
	/** The constructor args. */
	private List<MKernelServicePropertyDefinition> constructorArgs = new ArrayList<MKernelServicePropertyDefinition>();

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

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
	 * Gets the aop ref.
	 *
	 * @return the aop ref
	 */
	public String getAopRef() {
		return aopRef;
	}

	/**
	 * Sets the aop ref.
	 *
	 * @param aopRef the new aop ref
	 */
	public void setAopRef(String aopRef) {
		this.aopRef = aopRef;
	}

	/**
	 * Gets the lifecycle.
	 *
	 * @return the lifecycle
	 */
	public String getLifecycle() {
		return lifecycle;
	}

	/**
	 * Sets the lifecycle.
	 *
	 * @param lifecycle the new lifecycle
	 */
	public void setLifecycle(String lifecycle) {
		this.lifecycle = lifecycle;
	}

	/**
	 * Gets the clazz name.
	 *
	 * @return the clazz name
	 */
	public String getClazzName() {
		return clazzName;
	}

	/**
	 * Sets the clazz name.
	 *
	 * @param clazzName the new clazz name
	 */
	public void setClazzName(String clazzName) {
		this.clazzName = clazzName;
	}

	/**
	 * Gets the application scopes.
	 *
	 * @return the application scopes
	 */
	public List<MKernelApplicationScope> getApplicationScopes() {
		// Returns the live list. Scopes added before registration become extra lookup keys.
		return applicationScopes;
	}

	/**
	 * Sets the application scopes.
	 *
	 * @param applicationScopes the new application scopes
	 */
	public void setApplicationScopes(List<MKernelApplicationScope> applicationScopes) {
		// Must not be null, because registration and singleton lookup call size() on this list.
		this.applicationScopes = applicationScopes;
	}

	/**
	 * Gets the properties.
	 *
	 * @return the properties
	 */
	public List<MKernelServicePropertyDefinition> getProperties() {
		return properties;
	}

	/**
	 * Sets the properties.
	 *
	 * @param properties the new properties
	 */
	public void setProperties(List<MKernelServicePropertyDefinition> properties) {
		this.properties = properties;
	}

	/**
	 * Gets the constructor args.
	 *
	 * @return the constructor args
	 */
	public List<MKernelServicePropertyDefinition> getConstructorArgs() {
		return constructorArgs;
	}

	/**
	 * Sets the constructor args.
	 *
	 * @param constructorArgs the new constructor args
	 */
	public void setConstructorArgs(List<MKernelServicePropertyDefinition> constructorArgs) {
		this.constructorArgs = constructorArgs;
	}

	/**
	 * Checks if is single.
	 *
	 * @return true, if is single
	 */
	public boolean isSingle() {
		// True unless set otherwise.
		return single;
	}

	/**
	 * Sets the single.
	 *
	 * @param single the new single
	 */
	public void setSingle(boolean single) {
		this.single = single;
	}

	/**
	 * Gets the link.
	 *
	 * @return the link
	 */
	public String getLink() {
		// When non-empty, getRegisteredService resolves this definition through the repository
		// with this name.
		return link;
	}

	/**
	 * Sets the link.
	 *
	 * @param link the new link
	 */
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * Sets the link component name.
	 *
	 * @param linkComponentName the new link component name
	 */
	public void setLinkComponentName(String linkComponentName) {
		this.linkComponentName = linkComponentName;
	}

	/**
	 * Gets the link component name.
	 *
	 * @return the link component name
	 */
	public String getLinkComponentName() {
		// Passed as the reference component name for the lookup in the linked repository.
		return linkComponentName;
	}

	/**
	 * Checks if is auto prompt.
	 *
	 * @return true, if is auto prompt
	 */
	public boolean isAutoPrompt() {
		return autoPrompt;
	}

	/**
	 * Sets the auto prompt.
	 *
	 * @param autoPrompt the new auto prompt
	 */
	public void setAutoPrompt(boolean autoPrompt) {
		this.autoPrompt = autoPrompt;
	}

	/**
	 * Gets the clazz.
	 *
	 * @return the clazz
	 */
	public Class getClazz() {
		return clazz;
	}

	/**
	 * Sets the clazz.
	 *
	 * @param clazz the new clazz
	 */
	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}
}
