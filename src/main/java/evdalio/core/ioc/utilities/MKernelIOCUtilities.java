package evdalio.core.ioc.utilities;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import evdalio.core.ioc.MKernelIOCFactory;
import evdalio.core.ioc.meta.MKernelApplicationScope;
import evdalio.core.ioc.meta.MKernelServicePropertyDefinition;

import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class MKernelIOCUtilities.
 */
public class MKernelIOCUtilities {
	
	/** The property desc cache. */
	private static HashMap<String, PropertyDescriptor[]> propertyDescCache = new HashMap<String, PropertyDescriptor[]>();
	
	/** The default type class map. */
	public static Map<String, Class> classTypeMap = new HashMap<String, Class>();
	
	/** The logger. */
	private static Logger logger = Logger.getLogger(MKernelIOCUtilities.class.getName());
	
	/**
	 * Static.
	 */
	static {
		// Keys are the names returned by getName(), for example "java.lang.Integer", while
		// primitives use "int", "long" and "boolean". Types not listed here are loaded by name.
		classTypeMap.put(String.class.getName(), String.class);
		classTypeMap.put(Boolean.class.getName(), Boolean.class);
		classTypeMap.put(BigDecimal.class.getName(), BigDecimal.class);
		classTypeMap.put(Date.class.getName(), Date.class);
		classTypeMap.put(Integer.class.getName(), Integer.class);
		classTypeMap.put(Timestamp.class.getName(), Timestamp.class);

		classTypeMap.put(int.class.getName(), int.class);
		classTypeMap.put(long.class.getName(), long.class);
		classTypeMap.put(boolean.class.getName(), boolean.class);
	}

	/**
	 * Convert property value str2 object.
	 *
	 * @param propertyValueStr the property value str
	 * @param clazz the clazz
	 * @param datePattern the date pattern
	 * @return the object
	 */
	public static Object convertPropertyValueStr2Object(String propertyValueStr, Class clazz, String datePattern) {
		// A null or unhandled class returns the text unchanged. Number text that does not parse
		// throws NumberFormatException.
		Object propertyValue = propertyValueStr;

		if (clazz != null) {
			if (clazz == Timestamp.class) {
				Date date = strToDate(propertyValueStr, datePattern);
				propertyValue = date == null ? null : new Timestamp(date.getTime());
			} else if (clazz == Date.class) {
				propertyValue = strToDate(propertyValueStr, datePattern);
			} else if (clazz == Long.class || clazz == Long.TYPE) {
				propertyValue = new Long(propertyValueStr);
			} else if (clazz == Integer.class || clazz == Integer.TYPE) {
				propertyValue = new Integer(propertyValueStr);
			} else if (clazz == BigDecimal.class) {
				propertyValue = new BigDecimal(propertyValueStr);
			} else if (clazz == Boolean.class || clazz == Boolean.TYPE) {
				// Yields true only for "true" in any letter case; all other text, including null,
				// yields false.
				propertyValue = Boolean.valueOf(propertyValueStr);
			}
		}

		return propertyValue;
	}
	
	/**
	 * Prints the exception stack.
	 *
	 * @param e the e
	 * @return the string
	 */
	public static String printExceptionStack(Exception e) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		e.printStackTrace(printWriter);
		printWriter.flush();

		return stringWriter.getBuffer().toString();
	}
	
	/**
	 * Str to date.
	 *
	 * @param dateStr the date str
	 * @param pattern the pattern
	 * @return the date
	 */
	public static Date strToDate(String dateStr, String pattern) {
		if (isEmpty(dateStr)){
			return null;
		}
		
		try {
			// Empty or null text returns null before parsing. A parse failure is logged and also
			// returns null.
			if (isEmpty(pattern)){
				pattern = "yyyy-MM-dd";
			}
			
			// A new formatter per call, since SimpleDateFormat keeps state while parsing.
			// Locale.US keeps month and day names independent of the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
			return sdf.parse(dateStr);
		} catch (ParseException e) {
			logger.log(Level.SEVERE, "Parsing exception");
		}
		
		return null;
	}
	
	/**
	 * Convert property array.
	 *
	 * @param propertyDefinition the property definition
	 * @return the object
	 */
	public static Object convertPropertyArray(MKernelServicePropertyDefinition propertyDefinition) {
		// The element type comes from the definition type, String when it is empty, and a type
		// that cannot be loaded gives null. Each element is either a referenced service or the
		// converted value, and Array.set unwraps it for primitive element types.
		Class clazz;
		try {
			clazz = getClazz(propertyDefinition);
		} catch (ClassNotFoundException e) {
			logger.log(Level.SEVERE, printExceptionStack(e));
			return null;
		}
		
		int arrayCount = propertyDefinition.getProperties().size();
		Object array = Array.newInstance(clazz, propertyDefinition.getProperties().size());
		for (int i = 0; i < arrayCount; i++) {
			MKernelServicePropertyDefinition depMeta = propertyDefinition.getProperties().get(i);
			String valueStr = depMeta.getValue();
			String refBean = depMeta.getRefName();

			Object value = null;
			// A reference name takes precedence over a literal value.
			if (refBean != null) {
				value = MKernelIOCFactory.getIocContainer().getService(refBean);
			} else {
				value = convertPropertyValueStr2Object(valueStr, clazz, depMeta.getDatePattern());
			}
			Array.set(array, i, value);
		}
		
		return array;
	}

	/**
	 * Convert property map.
	 *
	 * @param propertyDefinition the property definition
	 * @return the map
	 */
	public static Map convertPropertyMap(MKernelServicePropertyDefinition propertyDefinition) {
		Class clazz = null;
		try {
			clazz = getClazz(propertyDefinition);
		} catch (ClassNotFoundException e) {
			logger.log(Level.SEVERE, printExceptionStack(e));
		}

		int arrayCount = propertyDefinition.getProperties().size();
		// Keys are the child property names, so a repeated name keeps the last value.
		Map map = new HashMap();
		for (int i = 0; i < arrayCount; i++) {
			MKernelServicePropertyDefinition depMeta = propertyDefinition.getProperties().get(i);
			String valueStr = depMeta.getValue();
			String refBean = depMeta.getRefName();

			Object value = null;
			if (refBean != null) {
				value = MKernelIOCFactory.getIocContainer().getService(refBean);
			} else {
				value = convertPropertyValueStr2Object(valueStr, clazz, depMeta.getDatePattern());
			}

			map.put(depMeta.getName(), value);
		}

		return map;
	}

	/**
	 * Checks if is empty.
	 *
	 * @param strValue the str value
	 * @return true, if is empty
	 */
	public static boolean isEmpty(String strValue) {
		return (strValue == null || "".equals(strValue));
	}

	/**
	 * Gets the scope keys.
	 *
	 * @param applicationScope the application scope
	 * @return the scope keys
	 */
	public static String[] getScopeKeys(MKernelApplicationScope applicationScope) {
		// Component "c" with services {"s1","s2"} gives {"c.s1","c.s2"}; with no services the
		// result is {"c"}. These are the keys getRegisteredService builds from caller component
		// and service.
		String componentName = applicationScope.getComponentName();
		String[] scopeKeys;
		
		if (applicationScope.getServices() != null && applicationScope.getServices().length > 0) {
			scopeKeys = new String[applicationScope.getServices().length];
			for (int i = 0; i < applicationScope.getServices().length; i++) {
				scopeKeys[i] = componentName + "." + applicationScope.getServices()[i];
			}
		} else {
			scopeKeys = new String[] { componentName };
		}
		
		return scopeKeys;
	}

	/**
	 * Replace null.
	 *
	 * @param strValue the str value
	 * @return the string
	 */
	public static String replaceNull(String strValue) {
		if (isEmpty(strValue)){
			return "";
		}
		return strValue;
	}

	/**
	 * Gets the service key.
	 *
	 * @param callerComponent the caller component
	 * @param callerService the caller service
	 * @param service the service
	 * @return the service key
	 */
	public static String getServiceKey(String callerComponent, String callerService, String service) {
		// Empty parts are left out together with their dot, so ("c", null, "x") gives "c.x" and
		// ("c", "s", "x") gives "c.s.x".
		String key = "";
		
		if (!isEmpty(callerComponent)){
			key += (callerComponent + ".");
		}
		
		if (!isEmpty(callerService)) {
			key += (callerService + ".");
		}
		
		key += service;
		
		return key;
	}

	/**
	 * Returns a new array one longer with the value last, keeping the input's component type. A
	 * value that does not fit that type makes Array.set throw IllegalArgumentException.
	 */
	public static Object[] add(Object[] array, Object value) {
		Object newArray = Array.newInstance(array.getClass().getComponentType(), array.length + 1);
		System.arraycopy(array, 0, newArray, 0, array.length);
		Array.set(newArray, array.length, value);

		return (Object[]) newArray;
	}

	/**
	 * Gets the property desc.
	 *
	 * @param propertyClass the property class
	 * @param propertyName the property name
	 * @return the property desc
	 * @throws IntrospectionException the introspection exception
	 */
	public static PropertyDescriptor getPropertyDesc(Class propertyClass, String propertyName)
			throws IntrospectionException {
		// Returns null when the class has no property with this name.
		PropertyDescriptor propertyDesc = null;
		PropertyDescriptor[] propertyDesces = getPropertyDesces(propertyClass);
		for (int i = 0; i < propertyDesces.length; i++) {
			PropertyDescriptor _propertyDesc = propertyDesces[i];
			String _propertyName = _propertyDesc.getName();
			if (propertyName.equals(_propertyName)) {
				propertyDesc = _propertyDesc;
				break;
			}
		}

		return propertyDesc;
	}

	/**
	 * Gets the property desces.
	 *
	 * @param propertyClass the property class
	 * @return the property desces
	 * @throws IntrospectionException the introspection exception
	 */
	public static PropertyDescriptor[] getPropertyDesces(Class propertyClass) throws IntrospectionException {
		// Descriptors are computed once per class name, and the cached array itself is returned on
		// later calls.
		PropertyDescriptor[] propertyDesces = propertyDescCache.get(propertyClass.getName());
		if (propertyDesces == null) {
			propertyDesces = Introspector.getBeanInfo(propertyClass).getPropertyDescriptors();
			propertyDescCache.put(propertyClass.getName(), propertyDesces);
		}
		
		return propertyDesces;
	}
	
	/**
	 * Gets the clazz.
	 *
	 * @param property the property
	 * @return the clazz
	 * @throws ClassNotFoundException the class not found exception
	 */
	public static Class getClazz(MKernelServicePropertyDefinition property) throws ClassNotFoundException {
		// An empty type means String. Other types not in the map are loaded through the context
		// class loader, which throws ClassNotFoundException if the class is absent.
		Class clazz;
		String type = property.getType();
		
		if (!isEmpty(type)) {
			clazz = classTypeMap.get(type);
			if (clazz == null) {
				clazz = Thread.currentThread().getContextClassLoader().loadClass(type);
			}
		} else {
			clazz = String.class;
		}
		
		if (clazz == null) {
			clazz = Thread.currentThread().getContextClassLoader().loadClass(type);
		}
		return clazz;
	}

	/**
	 * Handle sax.
	 *
	 * @param is the is
	 * @param saxHandler the sax handler
	 */
	public static void handleSAX(InputStream is, DefaultHandler saxHandler) {
		// A null stream does nothing. Parse and I/O errors are logged rather than thrown, and the
		// stream is closed on every path.
		if (is != null) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setValidating(false);
				// external entities are not resolved
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				
				SAXParser saxParser = factory.newSAXParser();
				saxParser.parse(is, saxHandler);
			} catch (Exception e) {
				logger.log(Level.SEVERE, printExceptionStack(e));
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					logger.log(Level.SEVERE, printExceptionStack(e));
				}
			}
		}
	}

	/**
	 * Gets the cannoical clazz.
	 *
	 * @param clazz the clazz
	 * @return the cannoical clazz
	 */
	public static Class getCannoicalClazz(Class clazz) {
		// Any class whose name contains "$" is replaced by its direct superclass, one level only.
		if (clazz.getName().indexOf("$") != -1) {
			return clazz.getSuperclass();
		}
			
		return clazz;
	}
}
