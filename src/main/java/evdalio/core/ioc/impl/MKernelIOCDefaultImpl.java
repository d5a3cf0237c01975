/*
 * A small dependency-injection container that resolves named services and ad hoc beans, builds
 * instances through an AOP adviser or a reflective constructor, injects their properties and
 * caches singletons in per-name repositories. A dotted name such as "billing.invoice" gives a
 * component and a service; if no repository knows the service, the component's XML bundle is
 * parsed and the lookup retried. Before any instance is built, its component is initialized once,
 * dependencies first, and its lifecycle manager is run. initInstance constructs the object,
 * registers it as a singleton, then injects the configured properties and, in auto mode, every
 * other writable property. Property values come from the component's bundle registry, then the
 * global registry, then JVM system properties.
 */
package evdalio.core.ioc.impl;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import evdalio.core.ioc.MIOCAopAdviser;
import evdalio.core.ioc.MIOCComponentLifecycleManager;
import evdalio.core.ioc.MKernelExternalCommand;
import evdalio.core.ioc.MKernelIOC;
import evdalio.core.ioc.MKernelServiceAware;
import evdalio.core.ioc.meta.MKernelServiceDefinition;
import evdalio.core.ioc.meta.MKernelServicePropertyDefinition;
import evdalio.core.ioc.utilities.MKernelIOCUtilities;

import org.apache.commons.lang.ArrayUtils;

public class MKernelIOCDefaultImpl implements MKernelIOC {
	
	/**
	 * Bundle registries keyed by component name, filled by registerServiceBundle and consulted
	 * first by getProperty(component, name).
	 */
	private Map<String, MKernelRegistry> BUNDLE_REGISTRY = new HashMap<String, MKernelRegistry>();

	/**
	 * Names already passed to initComponent; a component runs its lifecycle at most once, and
	 * dependency cycles terminate.
	 */
	private List<String> initializedComponentNames=new ArrayList<String>();

	/**
	 * Service XML paths already parsed, so registerServiceBundle parses each path at most once.
	 */
	private List<String> initializedRegisteredServicePath=new ArrayList<String>();

	/**
	 * Target of bundles registered with an empty component name and of setProperty(name, value);
	 * the second tier of property lookup.
	 */
	protected MKernelRegistry GLOBAL_REGISTRY = new MKernelRegistry();

	/**
	 * Keyed by the last segment of a service name, or by class name for managed beans; the
	 * configuration handler receives this map when bundles are parsed.
	 */
	private Map<String, MKernelServiceRepository> serviceRepository = new HashMap<String, MKernelServiceRepository>();

	private List<MKernelIOCExtServiceLocator> extServiceLocators=new ArrayList<MKernelIOCExtServiceLocator>();

	protected Map<String, String> adviserRepository=new HashMap<String, String>();

	private static Logger logger=Logger.getLogger(MKernelIOC.class.getName());

	/**
	 * External locators are asked only when the local lookup yields null.
	 */
	public <T> T getService(String serviceName){

		Object serviceInstance=getService(serviceName, null, null);
		if (serviceInstance==null) {
			serviceInstance=this.getServiceFromExtServiceLocator(serviceName);
		}
		return (T) serviceInstance;
	}

	/**
	 * Example: "billing.invoice" gives ["billing","invoice"]; the "invoice" repository chooses a
	 * definition with "billing" as the referencing component, and a one-segment name passes null.
	 * On a miss with a prefix, conf/services/billing_Service.xml is parsed and "invoice" alone is
	 * retried, so the retry cannot recurse again and returns null if parsing registered nothing.
	 */
	public <T> T getService(String serviceName, Class[] paramTypes, Object[] params) {

		Object obj=null;
		String[] serviceSegment=getServiceSegment(serviceName);
		MKernelServiceRepository repository=serviceRepository.get(serviceSegment[serviceSegment.length-1]);
		if (repository!=null) {
			String refComponentName = null;
			if (serviceSegment.length > 1) {
				refComponentName = serviceSegment[0];
			}
			MKernelServiceDefinition serviceDefinition = repository
					.getRegisteredService(null, null, refComponentName);
			if (serviceDefinition != null) {
				// The component and its lifecycle manager are initialized before the first
				// instance of any of its services is built.
				callComponentLifecycle(serviceDefinition);
				obj=repository.getSingleton(serviceDefinition);
				if (obj==null) {
					// A null singleton means either a non-single definition or one not yet built;
					// initInstance registers the result when the definition is single.
					obj = initInstance(null, null, null, serviceDefinition, paramTypes, params);
				}
			}
		}
		else {
			if (serviceSegment.length > 1) {
				registerServiceBundle(serviceSegment[0],
						"conf/services/" + serviceSegment[0] + "_Service.xml");
				obj = this.getService(serviceSegment[serviceSegment.length-1], paramTypes, params);
			}
		}
		return (T) obj;
	}

	/**
	 * Initializes the owning component, then treats a non-empty lifecycle value as another
	 * component name and initializes it too.
	 */
	private void callComponentLifecycle(MKernelServiceDefinition serviceDefinition) {
		String componentName = serviceDefinition.getComponentName();
		initComponent(componentName);
		String lifecycle = serviceDefinition.getLifecycle();
		if (!MKernelIOCUtilities.isEmpty(lifecycle)) {
			initComponent(lifecycle);
		}
	}

	public <T> T getManagedBean(Class beanClass, boolean single) {
		return (T) getManagedBean(beanClass, null, single, null, null);
	}

	public <T> T getManagedBean(Class beanClass, boolean single,
			Class[] types, Object[] params) {
		return (T) getManagedBean(beanClass, null, single, types, params);
	}

	/**
	 * beanClass wins over className. The first call for a name creates the repository and
	 * definition, so the single flag of that first call is the one stored: if it was false, later
	 * single=true calls find no singleton and build a new bean each time.
	 */
	private Object getManagedBean(Class beanClass, String className, boolean single, Class[] types, Object[] params) {

		Object obj=null;
		String beanClassName=className;
		if (beanClass!=null) {
			beanClassName=beanClass.getName();
		}
		MKernelServiceRepository repository = serviceRepository
				.get(beanClassName);
		if (repository == null) {
			repository = new MKernelServiceRepository();
			repository.setServiceName(beanClassName);
			serviceRepository.put(beanClassName, repository);
		}
		MKernelServiceDefinition serviceDefinition = repository
				.getRegisteredService(null, null, beanClassName);
		if (serviceDefinition==null) {
			serviceDefinition=new MKernelServiceDefinition();
			serviceDefinition.setName(beanClassName);
			serviceDefinition.setClazzName(beanClassName);
			serviceDefinition.setSingle(single);
			serviceDefinition.setClazz(beanClass);
			repository.registerService(serviceDefinition);
		}
		if (single) {
			obj=repository.getSingleton(serviceDefinition);
		}
		if (obj==null) {
			obj = initInstance(null, null, null, serviceDefinition,
					types, params);
		}
		return obj;
	}

	public <T> T getManagedBean(String beanClassName, boolean single) {
		return (T) getManagedBean(null, beanClassName, single, null, null);
	}

	protected MKernelServiceRepository getServiceRepository(String serviceName) {
		return serviceRepository.get(serviceName);
	}

	/**
	 * Example: "a.b.c" gives three segments; callers use the first as component and the last as
	 * service. An empty name gives an empty array.
	 */
	private String[] getServiceSegment(String serviceName){
		StringTokenizer st=new StringTokenizer(serviceName, ".");
		int count=st.countTokens();
		String[] segment=new String[count];
		for (int i = 0; i < count; i++) {
			segment[i]=st.nextToken();
		}
		return segment;
	}

	public Object getProperty(String propertyName) {
		return this.getProperty(null, propertyName);
	}

	public void setProperty(String propertyName, Object value) {
		GLOBAL_REGISTRY.setProperty(propertyName, value);
	}

	/**
	 * Lookup order: the component's bundle registry (only for a non-empty, registered component),
	 * then the global registry, then System.getProperty. An empty propertyName skips the last two
	 * tiers. Example: ("billing","timeout") with no bundle entry returns the global "timeout",
	 * else the system property.
	 */
	public <T> T getProperty(String componentName, String propertyName) {
		
		Object propertyValue=null;
		if (!MKernelIOCUtilities.isEmpty(componentName)) {
			MKernelRegistry bundleRegistry=BUNDLE_REGISTRY.get(componentName);
			if (bundleRegistry!=null) {
				propertyValue=bundleRegistry.getProperty(propertyName);
			}
		}
		if (!MKernelIOCUtilities.isEmpty(propertyName)) {
			if (propertyValue==null) {
				propertyValue=GLOBAL_REGISTRY.getProperty(propertyName);
			}
			if (propertyValue==null) {
				propertyValue=System.getProperty(propertyName);
			}
		}
		return (T)propertyValue;
	}

	/**
	 * Any exception is logged and swallowed, so the caller gets null if construction failed, or a
	 * partly injected object if a later step failed.
	 */
	private Object initInstance(String callerComponent, String callerService, Object caller, MKernelServiceDefinition serviceDefinition, Class[] paramTypes, Object[] params){
		Object obj=null;
		String clazzName=serviceDefinition.getClazzName();
		try {
			boolean singleton=serviceDefinition.isSingle();
			String compName=serviceDefinition.getComponentName();
			Class clazz=serviceDefinition.getClazz();
			if (clazz==null) {
				// The class is loaded by the context class loader only when the definition carries
				// just a name.
				clazz=Thread.currentThread().getContextClassLoader().loadClass(clazzName);
			}
			obj=constructObj(callerComponent, callerService, caller, clazz, serviceDefinition, paramTypes, params);
			// The repository is found by definition name; nested property beans built in
			// getPropertyValue are given no name, so no repository normally matches them.
			MKernelServiceRepository repository = serviceRepository
					.get(serviceDefinition.getName());
			if (repository != null) {
				// The singleton is registered before injection, so a reference back to this
				// service resolved during injection finds this instance rather than building
				// another.
				if (singleton) {
					if (obj != null) {
						repository.registerSingleton(serviceDefinition, obj);
					}
				}
			}
			if (serviceDefinition.isAutoPrompt()) {
				autoPrompt(obj, clazz, serviceDefinition.getProperties(),
						compName, serviceDefinition.getName());
			} else {
				importProperties(obj,clazzName,serviceDefinition.getProperties(),compName, serviceDefinition.getName());
			}
			// doInit runs last, after all properties are set.
			if (obj instanceof MKernelServiceAware) {
				((MKernelServiceAware) obj).doInit();
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, clazzName+" initials failure!");
			logger.log(Level.WARNING, MKernelIOCUtilities.printExceptionStack(e));
		}
		return obj;
	}

	/**
	 * Precedence: an object returned by an AOP adviser, else caller-supplied parameter types, else
	 * the definition's constructor-args resolved like properties, else the no-arg constructor.
	 */
	private Object constructObj(String callerComponent, String callerService, Object caller, Class clazz,
			MKernelServiceDefinition serviceDefinition, Class[] constructorParamTypes,
			Object[] constructorParams) throws Exception{

		Object obj=null;
		String aopRef=serviceDefinition.getAopRef();
		String componentName=serviceDefinition.getComponentName();
		List<MKernelServicePropertyDefinition> constructorArgs=serviceDefinition.getConstructorArgs();
		if (!MKernelIOCUtilities.isEmpty(aopRef)) {
			// Example: component "billing" and aopRef "tx" try "billing.tx" first, then "tx".
			String aopRefKey="";
			if (!MKernelIOCUtilities.isEmpty(componentName)) {
				aopRefKey+=componentName+".";
			}
			aopRefKey+=aopRef;
			MIOCAopAdviser aopAdviser=getService(aopRefKey);
			if (aopAdviser==null) {
				aopAdviser=getService(aopRef);
			}
			if (aopAdviser!=null) {
				obj = aopAdviser.interceptCaller(callerComponent, callerService,
						caller, clazz, null, componentName, serviceDefinition.getName());
			}
		} else {
			// Without aopRef, any class-level annotation sends the class to the adviser named by
			// the system property annotation.aopAdviser, fetched as a singleton managed bean.
			Annotation[] annotations=clazz.getAnnotations();
			if (!ArrayUtils.isEmpty(annotations)) {
				String adviserClazzName=System.getProperty("annotation.aopAdviser");
				if (adviserClazzName!=null) {
					MIOCAopAdviser aopAdviser=getManagedBean(adviserClazzName, true);
					obj = aopAdviser.interceptCaller(callerComponent, callerService,
							caller, clazz, null, componentName, serviceDefinition.getName());
				}
			}
		}
		if (obj==null) {
			if (constructorParamTypes!=null&&constructorParamTypes.length>0) {
				obj=clazz.getConstructor(constructorParamTypes).newInstance(constructorParams);
			} else {
				if (constructorArgs!=null&&constructorArgs.size()>0) {
					// Argument types come from each definition's declared type, not the resolved
					// value, so a public constructor with exactly those types in that order must
					// exist.
					Class[] constructorArgsClassArray=new Class[constructorArgs.size()];
					Object[] constructorArgsArray=new Object[constructorArgs.size()];
					int index=0;
					for (Iterator<MKernelServicePropertyDefinition> it = constructorArgs.iterator(); it.hasNext();) {
						MKernelServicePropertyDefinition property = it.next();
						Object propertyValue = getPropertyValue(caller,
								property, serviceDefinition.getComponentName(), serviceDefinition.getName());
						constructorArgsArray[index]=propertyValue;
						constructorArgsClassArray[index]=MKernelIOCUtilities.getClazz(property);
						index++;
					}
					obj=clazz.getConstructor(constructorArgsClassArray).newInstance(constructorArgsArray);
				} else {
					obj=clazz.newInstance();
				}
			}
		}
		return obj;
	}
	
	/**
	 * Configured properties are injected first; every other writable property is then filled from
	 * getProperty(component, name) or, when that is null or "", from a service named like the
	 * property. Properties that resolve to nothing are left untouched. propertyName tracks the
	 * current property so the log can name it.
	 */
	private void autoPrompt(Object obj, Class clazz, List properties, String componentName, String serviceName) throws Exception{
		List importedProperties=importProperties(obj, clazz.getName(), properties, componentName, serviceName);
		String propertyName="";
		try {
			PropertyDescriptor[] propertyDesces = MKernelIOCUtilities
					.getPropertyDesces(MKernelIOCUtilities
							.getCannoicalClazz(clazz));
			for (PropertyDescriptor propertyDesc : propertyDesces) {
				Method writeMethod = propertyDesc.getWriteMethod();
				if (writeMethod != null) {
					propertyName = propertyDesc.getName();
					if (!importedProperties.contains(propertyName)) {
						Object property = getProperty(componentName, propertyName);
						if (property != null&&!"".equals(property)) {
							writeMethod.invoke(obj, property);
						} else {
							Object propertyValue = getDependService(obj, componentName, serviceName, propertyName);
							if (propertyValue != null) {
								writeMethod.invoke(obj, propertyValue);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error property: " + serviceName + "." + propertyName);
			logger.log(Level.SEVERE,
					MKernelIOCUtilities.printExceptionStack(e));
			logger.log(Level.SEVERE, "Construction of " + clazz.getName()
					+ " is failure!");
			// Rethrown so initInstance logs the whole instance as failed.
			throw e;
		}
	}

	/**
	 * Works like getService but passes the caller's component and service to choose the definition
	 * and never loads a bundle; external locators are asked only when no repository exists, not
	 * when no definition matches.
	 */
	private Object getDependService(Object caller, String callerComponent, String callerService, String service){
		
		Object obj=null;
		String[] serviceSegment=getServiceSegment(service);
		MKernelServiceRepository repository=serviceRepository.get(serviceSegment[serviceSegment.length-1]);
		if (repository!=null) {
			String refComponentName = null;
			if (serviceSegment.length > 1) {
				refComponentName = serviceSegment[0];
			}
			MKernelServiceDefinition serviceDefinition = repository
					.getRegisteredService(callerComponent, callerService,
							refComponentName);
			if (serviceDefinition != null) {
				callComponentLifecycle(serviceDefinition);
				obj = repository.getSingleton(serviceDefinition);
				if (obj == null) {
					obj = initInstance(callerComponent, callerService, caller, serviceDefinition, null, null);
				}
			}
		} else {
			obj=getServiceFromExtServiceLocator(service);
		}
		return obj;
	}

	public void initComponent(String componentName){
		String _componentName = MKernelIOCUtilities
				.replaceNull(componentName);
		// The name is marked before dependencies run, so a cycle A to B to A stops at the second
		// A.
		if (!initializedComponentNames.contains(_componentName)) {
			initializedComponentNames.add(_componentName);
			String dependency = getProperty(componentName, "dependency");
			if (!MKernelIOCUtilities.isEmpty(dependency)) {
				// The component's "dependency" property is a semicolon-separated list; each entry
				// is initialized before this component's lifecycle manager runs.
				StringTokenizer st = new StringTokenizer(dependency, ";");
				while (st.hasMoreTokens()) {
					String _dependencyComponent = st.nextToken();
					this.initComponent(_dependencyComponent);
				}
			}
			// The manager is the service named "<component>LifecycleManager"; if none is found,
			// nothing more happens.
			MIOCComponentLifecycleManager lifecycleManager = this.getService(_componentName
					+ "LifecycleManager");
			if (lifecycleManager!=null) {
				lifecycleManager.initComponent();
			}
		}
	}

	public void executeExternalCommand(String componentName) {
		// getServiceBundle parses the component's XML if it is not yet registered.
		MKernelRegistry mKernelRegistry=this.getServiceBundle(componentName);
		if (mKernelRegistry==null) {
			return;
		}
		List<String> externalCommands=mKernelRegistry.getExternalCommands();
		MKernelExternalCommand externalCommand;
		// Commands are resolved as services and executed in list order.
		for(Iterator<String> it=externalCommands.iterator();it.hasNext();){
			externalCommand=getService(it.next());
			externalCommand.execute();
		}
	}

	/**
	 * Called with a null component, so only the global registry, system properties and service
	 * lookups fill the object; failures are logged, not thrown.
	 */
	public void runAutoAware(Object serviceInstance) {

		try {
			autoPrompt(serviceInstance, serviceInstance.getClass(), null, null, null);
		} catch (Exception e) {
			logger.log(Level.SEVERE, MKernelIOCUtilities.printExceptionStack(e));
		}
	}

	public void addExtServiceLocator(
			MKernelIOCExtServiceLocator extServiceLocator) {
		// Duplicates by equals are ignored; locators are asked in the order added.
		if (!extServiceLocators.contains(extServiceLocator)) {
			extServiceLocators.add(extServiceLocator);
		}
	}

	/**
	 * The live map is returned, so callers see and can alter the container's repositories.
	 */
	public Map<String, MKernelServiceRepository> getServiceRepository() {
		return serviceRepository;
	}

	/**
	 * The first non-null result wins; a locator that throws is skipped and the next one is tried.
	 */
	private Object getServiceFromExtServiceLocator(String serviceName){
		for (MKernelIOCExtServiceLocator serviceLocator : this.extServiceLocators) {
			try {
				Object service = serviceLocator.getService(serviceName);
				if (service!=null) {
					return service;
				}
			} catch (Exception e) {
				continue;
			}
		}
		return null;
	}

	/**
	 * Returns the names of properties actually written. Names with no matching writable bean
	 * property are logged and left out, so autoPrompt may still fill them.
	 */
	private List importProperties(Object obj,String clazzName,List properties, String componentName, String serviceName) throws Exception{

		List<String> importedProperties=new ArrayList<String>();
		if(properties!=null&&properties.size()>0){
			Method writeMethod;
			MKernelServicePropertyDefinition property;
			PropertyDescriptor proDesc;
			for (Iterator it = properties.iterator(); it.hasNext();) {
				property = (MKernelServicePropertyDefinition) it.next();
				// The descriptor comes from the runtime class of obj, which may be an
				// adviser-produced class rather than the one named by clazzName.
				proDesc=MKernelIOCUtilities.getPropertyDesc(obj.getClass(),property.getName());
				if (proDesc==null||proDesc.getWriteMethod()==null) {
					logger.log(Level.SEVERE,clazzName+"."+property.getName()+" initials failure!");
					continue;
				}
				writeMethod=proDesc.getWriteMethod();
				setProperty(obj,clazzName,writeMethod,property, componentName, serviceName);
				importedProperties.add(property.getName());
			}
		}
		return importedProperties;
	}

	/**
	 * A ClassNotFoundException while resolving the value is logged and the setter receives null;
	 * other failures propagate to the caller.
	 */
	private void setProperty(Object obj,String clazzName,Method writeMethod,MKernelServicePropertyDefinition property, String componentName, String serviceName) throws IntrospectionException, IllegalAccessException, InvocationTargetException{

		Object propertyValue;
		try {
			propertyValue=getPropertyValue(obj, property, componentName, serviceName);
		} catch (ClassNotFoundException e) {
			logger.log(Level.WARNING, clazzName+"."+property.getName()+" initials failure!");
			propertyValue=null;
		}
		writeMethod.invoke(obj, propertyValue);
	}

	/**
	 * Order: array, map, reference to a service, non-empty literal converted to the property's
	 * class, else a nested bean built from the property's own constructor-args and properties,
	 * typed java.lang.String when no type is given.
	 */
	private Object getPropertyValue(Object caller, MKernelServicePropertyDefinition property, String callerComponentName, String callerServiceName) throws ClassNotFoundException{
		
		Object propertyValue;
		if (property.isArray()) {// array and map properties
			propertyValue=MKernelIOCUtilities.convertPropertyArray(property);
		} else if (property.isMap()) {
			propertyValue=MKernelIOCUtilities.convertPropertyMap(property);
		}
		else {
			String refName=property.getRefName();
			if (refName!=null&&refName.length()>0) {
				propertyValue=getDependService(caller, callerComponentName,
						callerServiceName, refName);
			} else {
				String propertyType=property.getType();
				String propertyValueStr=property.getValue();
				
				if (propertyValueStr!=null&&!"".equals(propertyValueStr)) {
					propertyValue=MKernelIOCUtilities
							.convertPropertyValueStr2Object(propertyValueStr,MKernelIOCUtilities.getClazz(property), property.getDatePattern());
				} else {// a nested bean from the property's constructor-arg and property tags
					MKernelServiceDefinition _propertyServiceDefinition=new MKernelServiceDefinition();
					if (MKernelIOCUtilities.isEmpty(propertyType)) {
						propertyType="java.lang.String";
					}
					_propertyServiceDefinition.setClazzName(propertyType);
					_propertyServiceDefinition.getConstructorArgs().addAll(property.getConstructorArgs());
					_propertyServiceDefinition.getProperties().addAll(property.getProperties());
					_propertyServiceDefinition.setComponentName(callerComponentName);
					propertyValue=initInstance(callerComponentName, callerServiceName, caller, _propertyServiceDefinition, null, null);
				}
			}
		}
		return propertyValue;
	}

	public void setProperty(String componentName,String propertyName,Object propertyValue) {
		MKernelRegistry bundleRegistry=getServiceBundle(componentName);
		if (bundleRegistry!=null) {
			bundleRegistry.setProperty(propertyName, propertyValue);
		}
	}

	/**
	 * Unregistered names map to a path: "billing" gives conf/services/billing_Service.xml and
	 * "a.b" gives conf/a/b_Service.xml. If that path was parsed before without storing a registry,
	 * null is returned.
	 */
	protected MKernelRegistry getServiceBundle(String componentName){
		
		MKernelRegistry kernelRegistry=BUNDLE_REGISTRY.get(componentName);
		if (kernelRegistry==null) {
			String bundlePath="conf/";
			if (componentName.indexOf(".")!=-1) {
				bundlePath+=componentName.replace('.', '/');
			}
			else{
				bundlePath+="services/"+componentName;
			}
			kernelRegistry=registerServiceBundle(componentName, bundlePath+"_Service.xml");
		}
		return kernelRegistry;
	}

	public MKernelRegistry loadServiceBundle(String componentName) {
		return BUNDLE_REGISTRY.get(componentName);
	}
	
	/**
	 * The path is marked before parsing, so a failed parse is not retried. An empty component name
	 * parses into GLOBAL_REGISTRY; a named registry is stored even when the file is missing, but
	 * not when parsing throws. A repeat call for a named component returns null, so
	 * loadServiceBundle reads the stored one.
	 */
	public MKernelRegistry registerServiceBundle(String componentName, String servicePath) {
		
		MKernelRegistry kernelRegistry = null;
		if (!initializedRegisteredServicePath.contains(servicePath)) {
			initializedRegisteredServicePath.add(servicePath);
			if (MKernelIOCUtilities.isEmpty(componentName)) {
				kernelRegistry = GLOBAL_REGISTRY;
			} else {
				kernelRegistry = new MKernelRegistry();
			}
			kernelRegistry.setComponentName(componentName);
			try {
				MKernelConfigurationHandler saxHandler = new MKernelConfigurationHandler(
						kernelRegistry, serviceRepository);
				if (!MKernelIOCUtilities.isEmpty(componentName)) {
					saxHandler.setComponentName(componentName);
				}
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setValidating(false);
				// do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				SAXParser saxParser = factory.newSAXParser();
				InputStream is = Thread.currentThread()
						.getContextClassLoader()
						.getResourceAsStream(servicePath);
				if (is != null) {
					saxParser.parse(is, saxHandler);
				}
				else {
					logger.log(Level.INFO, servicePath+" is not found!");
				}
				if (!MKernelIOCUtilities.isEmpty(componentName)) {
					BUNDLE_REGISTRY.put(componentName, kernelRegistry);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE,
						MKernelIOCUtilities.printExceptionStack(e));
			}
		} else {
			if (MKernelIOCUtilities.isEmpty(componentName)) {
				kernelRegistry = GLOBAL_REGISTRY;
			}
		}
		return kernelRegistry;
	}

	public Map<String, String> getAdviserRepository() {
		return adviserRepository;
	}
	
	/**
	 * Replaces any registry with the same component name and marks no path as parsed.
	 */
	public void registerServiceBundle(MKernelRegistry registry) {
		BUNDLE_REGISTRY.put(registry.getComponentName(), registry);
	}
}
