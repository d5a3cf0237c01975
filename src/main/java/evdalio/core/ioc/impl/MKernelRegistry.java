/*
 * Holds one component's configuration: typed properties, placeholder aliases, service definitions
 * by name, external command names and the names of components referring to it. The container
 * passes it to bundle parsing, then reads properties through getProperty and commands through
 * getExternalCommands.
 */
package evdalio.core.ioc.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import evdalio.core.ioc.meta.MKernelServiceDefinition;
import evdalio.core.ioc.utilities.MKernelIOCUtilities;

public class MKernelRegistry {

	private String componentName;

	private Map<String, MKernelServiceDefinition> serviceRegistry = new HashMap<String, MKernelServiceDefinition>();
	
	private Map<String, Object> properties=new HashMap<String, Object>();

	protected Properties placeHolderProperties = new Properties();

	private List<String> externalCommands = new ArrayList<String>();
	// Components whose Service_Ref tags refer to this one.
	private List<String> referenceComponentNames=new ArrayList<String>();

	private Logger logger = Logger.getLogger(MKernelRegistry.class.getName());
	
	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	/**
	 * A system property with the same name wins: nothing is stored, so lookups here return null
	 * and the container falls through to later tiers. className is mapped through classTypeMap; an
	 * unknown name gives null.
	 */
	public void addProperty(String propertyName, String strValue,
			String className) {
		if (System.getProperty(propertyName) == null) {
			properties.put(propertyName, MKernelIOCUtilities
					.convertPropertyValueStr2Object(strValue,
							MKernelIOCUtilities.classTypeMap.get(className)
							, null));
		}
	}

	public void setProperty(String propertyName, Object propertyValue) {
		properties.put(propertyName, propertyValue);
	}
	
	/**
	 * A name the placeholder mapping holds is translated through it. Every other name is looked
	 * up directly.
	 */
	public Object getProperty(String propertyName) {
		if (placeHolderProperties.size()>0 && placeHolderProperties.containsKey(propertyName)) {
			// Example: an alias "db.url" mapped to "jdbcUrl" returns the value stored under
			// "jdbcUrl".
			return properties.get(placeHolderProperties.get(propertyName));
		}
		return properties.get(propertyName);
	}
 
	public void addService(MKernelServiceDefinition serviceDefinition) {
		try {
			// A definition with the same name replaces the earlier one.
			serviceRegistry.put(serviceDefinition.getName(), serviceDefinition);
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					MKernelIOCUtilities.printExceptionStack(e));
		}
	}

	public void addExternalCommand(String command){
		// Duplicates are ignored, so each command executes once per run, in the order first added.
		if (!externalCommands.contains(command)) {
			externalCommands.add(command);
		}
	}
	
	public void addReferenceComponentName(String componentName)
	{
		if (!referenceComponentNames.contains(componentName)) {
			referenceComponentNames.add(componentName);
		}
	}

	public List<String> getReferenceComponentNames() {
		return referenceComponentNames;
	}

	/**
	 * The given map is used as is, not copied.
	 */
	public void setServiceRegistry(
			Map<String, MKernelServiceDefinition> serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
	}

	public Map<String, MKernelServiceDefinition> getServiceRegistry() {
		return serviceRegistry;
	}

	public List<String> getExternalCommands() {
		return externalCommands;
	}
}
