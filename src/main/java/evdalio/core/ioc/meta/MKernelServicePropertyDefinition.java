package evdalio.core.ioc.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of one property, propertyArray, propertyMap or constructor-arg. properties holds
 * the elements of an array or map, or the properties of a nested bean; constructorArgs holds the
 * constructor arguments of a nested bean. The lists start empty rather than null.
 */
public class MKernelServicePropertyDefinition {
	
	/** The name. */
	private String name;
	
	/** The type. */
	private String type;
	
	/** The value. */
	private String value;
	
	/** The date pattern. */
	private String datePattern;
	
	/** The ref name. */
	private String refName;
	
	/** The ref component name. */
	private String refComponentName;
	
	/** The global. */
	private boolean global;
	
	/** The array. */
	private boolean array;
	
	/** The map. */
	private boolean map;
	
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
	 * Gets the type.
	 *
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the type.
	 *
	 * @param type the new type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 *
	 * @param value the new value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the date pattern.
	 *
	 * @return the date pattern
	 */
	public String getDatePattern() {
		return datePattern;
	}

	/**
	 * Sets the date pattern.
	 *
	 * @param datePattern the new date pattern
	 */
	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	/**
	 * Gets the ref name.
	 *
	 * @return the ref name
	 */
	public String getRefName() {
		return refName;
	}

	/**
	 * Sets the ref name.
	 *
	 * @param refName the new ref name
	 */
	public void setRefName(String refName) {
		this.refName = refName;
	}

	/**
	 * Sets the ref component name.
	 *
	 * @param refComponentName the new ref component name
	 */
	public void setRefComponentName(String refComponentName) {
		this.refComponentName = refComponentName;
	}

	/**
	 * Checks if is global.
	 *
	 * @return true, if is global
	 */
	public boolean isGlobal() {
		return global;
	}

	/**
	 * Sets the global.
	 *
	 * @param global the new global
	 */
	public void setGlobal(boolean global) {
		this.global = global;
	}

	/**
	 * Checks if is array.
	 *
	 * @return true, if is array
	 */
	public boolean isArray() {
		return array;
	}

	/**
	 * Sets the array.
	 *
	 * @param array the new array
	 */
	public void setArray(boolean array) {
		this.array = array;
	}

	/**
	 * Checks if is map.
	 *
	 * @return true, if is map
	 */
	public boolean isMap() {
		return map;
	}

	/**
	 * Sets the map.
	 *
	 * @param map the new map
	 */
	public void setMap(boolean map) {
		this.map = map;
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
	 * Gets the constructor args.
	 *
	 * @return the constructor args
	 */
	public List<MKernelServicePropertyDefinition> getConstructorArgs() {
		return constructorArgs;
	}
}
