/*
 * SAX handler that turns one IOC configuration XML into registry entries. Services and managed
 * beans, with their properties, arrays, maps and constructor arguments, go into its
 * MKernelRegistry, and each finished service is also registered in a shared repository map keyed
 * by service name. Nesting is tracked with four stacks: open services, the property that a
 * constructor-arg attaches to, and open arrays and maps. Service_Ref elements parse another
 * classpath file with a child handler that shares the same repository map, and ExtensionService
 * blocks hand their elements to pluggable extension parsers. Properties loaders and Properties_Ref
 * files feed placeholder properties, while global properties and adviser definitions go to the
 * default container.
 */
package evdalio.core.ioc.impl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import evdalio.core.ioc.MKernelIOCFactory;
import evdalio.core.ioc.MKernelPropertiesLoader;
import evdalio.core.ioc.meta.MKernelApplicationScope;
import evdalio.core.ioc.meta.MKernelServiceDefinition;
import evdalio.core.ioc.meta.MKernelServicePropertyDefinition;
import evdalio.core.ioc.utilities.MKernelIOCUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Represents one class used to read and parse the IOC configurations.
 * 
 */
public class MKernelConfigurationHandler extends DefaultHandler
{		
	/**
	 * Registry this handler fills, never null after construction; a child handler for a
	 * Service_Ref without a component shares it.
	 */
	private MKernelRegistry mKernelRegistry;
	/**
	 * Map from service name to repository, shared with every child handler, so services with one
	 * name from all parsed files end up in the same repository.
	 */
	private Map<String,MKernelServiceRepository> serviceRepository;
	/**
	 * Registry of the latest Service_Ref parse; set only after a successful parse and reset to
	 * null at that Service_Ref's end tag, after its services are registered.
	 */
	private MKernelRegistry serviceRefRegistry;
	
	/**
	 * Sets the name on both this handler and its registry; call before parsing, since
	 * createService stamps each definition with the handler's componentName.
	 */
	public void setComponentName(String componentName){
		this.componentName = componentName;
		mKernelRegistry.setComponentName(componentName);
	}
	
	/**
	 * The list is static, so a parser added here receives forwarded elements from every handler
	 * instance; the contains check keeps one entry per equal parser.
	 */
	public void addExtensionParser(DefaultHandler extensionParser){
		if(!extensionParsers.contains(extensionParser))
			extensionParsers.add(extensionParser);
	}
	
	/**
	 * A null registry is replaced by a new empty one; the repository map is kept as given and must
	 * not be null, since endElement writes to it.
	 */
	public MKernelConfigurationHandler(MKernelRegistry mKernelRegistry,Map<String, MKernelServiceRepository> serviceRepository){
		this.mKernelRegistry = mKernelRegistry;
		
		if(this.mKernelRegistry == null)
			this.mKernelRegistry = new MKernelRegistry();
		
		this.serviceRepository = serviceRepository;
	}                                          	

	public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException
	{
		// Elements are matched by qName, and most branches also need skipExtParser true, which
		// holds outside an ExtensionService block; ExtensionParser, Properties, constructor-arg,
		// Properties_Ref and AdviserDefinition are handled here even inside such a block and are
		// never forwarded.
		if(EXTENSION_PARSER.equals(qName)){
			String parserClazz = attributes.getValue(SERVICE_CLAZZ_NAME);
			try{
				// The class name is recorded before instantiation, so each name is tried once
				// across all handlers, even if loading or the cast fails.
				if(!registeredExtParserNames.contains(parserClazz)){
					registeredExtParserNames.add(parserClazz);
					
					DefaultHandler extensionParser = (DefaultHandler)Class.forName(parserClazz).newInstance();
					addExtensionParser(extensionParser);
				}
			}
			catch (Exception e) {
				logger.log(Level.SEVERE,MKernelIOCUtilities.printExceptionStack(e));
			}
		}
		else if ((SERVICE_DEF.equals(qName) || MANAGED_BEAN.equals(qName))&& skipExtParser) {
			createService(attributes);
		}
		else if(PROPERTY.equals(qName)&& skipExtParser){
			createProperty(attributes);
		}
		else if(PROPERTY_ARRAY.equals(qName)&& skipExtParser){
			createPropertyArray(attributes);
		}
		else if(PROPERTY_MAP.equals(qName)&& skipExtParser){
			createPropertyMap(attributes);
		}
		else if(PROPERTIES.equals(qName)){
			//Load Properties Class
			if(serviceDefinitionStack.size()==0){
				// Loaders run only outside any service and fill this handler's registry, so their
				// values are in place for elements parsed after this one.
				String propertiesLoader = attributes.getValue(PROPERTY_LOADER);
				if(propertiesLoader != null && !"".equals(propertiesLoader)){
					try{
						MKernelPropertiesLoader loader = 
							(MKernelPropertiesLoader)(Class.forName(propertiesLoader).newInstance());
						loader.loadProperties(mKernelRegistry);
					}catch(Exception ex){
						logger.log(Level.SEVERE,MKernelIOCUtilities.printExceptionStack(ex));
					}
				}
			}
		}
		else if(CONSTRUCTOR_ARG.equals(qName)){
			// An argument attaches to the innermost open property if there is one, otherwise to
			// the innermost service, so the element must sit inside a service or a property.
			if(propertiesStack.size()>0){
				MKernelServicePropertyDefinition propertyMeta = propertiesStack.peek();
				propertyMeta.getConstructorArgs().add(getPropertyMeta(attributes));
			}
			else{
				MKernelServiceDefinition componentMeta = serviceDefinitionStack.peek();
				componentMeta.getConstructorArgs().add(getPropertyMeta(attributes));
			}
		}
		else if(PROPERTIES_REF.equals(qName)){
			String propertiesPath = attributes.getValue("path");
			
			Properties properties = new Properties();
			// Read from the classpath through the context class loader; a missing resource becomes
			// FileNotFoundException and, like any IOException here, is only logged.
			try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(propertiesPath)) {
				if(is == null){
					throw new FileNotFoundException(propertiesPath);
				}
				properties.load(is);
				
				// The first file becomes the placeholder set; later files are merged with putAll,
				// so a key repeated in a later file overrides the earlier value.
				if(mKernelRegistry.placeHolderProperties == null){
					mKernelRegistry.placeHolderProperties = properties;
				}
				else{
					mKernelRegistry.placeHolderProperties.putAll(properties);
				}
			} catch (IOException e) {
				logger.log(Level.WARNING,MKernelIOCUtilities.printExceptionStack(e));
				logger.log(Level.SEVERE,propertiesPath+" is loaded failure.");
			}
		}
		else if(SERVICE_REF.equals(qName)&& skipExtParser){
			handleServiceRef(attributes);
        } 
		else if(APPLICATION_SCOPE.equals(qName)&& skipExtParser){
			createApplicationScope(attributes);
        } 
		else if(EXTENSION_SERVICE.equals(qName)){
			// Opens an ExtensionService block: until its end tag, elements not matched above are
			// forwarded to the extension parsers instead of being handled here.
			skipExtParser = false;
        } 
		else if(ADVISER_DEF.equals(qName)){
			createAdviserDef(attributes);
        } 
		else if(!skipExtParser){
			// Each registered extension parser gets the same start event, in the order the parsers
			// were added.
			Iterator<DefaultHandler> it = extensionParsers.iterator();
			while(it.hasNext()){
				DefaultHandler extensionParser = it.next();
				extensionParser.startElement(uri, localName, qName, attributes);
			}
        } 
	}
	
	/**
	 * Maps the annotation name to the adviser name in the container's adviser repository; the
	 * container from MKernelIOCFactory must be MKernelIOCDefaultImpl, or the cast throws.
	 */
	private void createAdviserDef(Attributes attributes) {
		((MKernelIOCDefaultImpl)MKernelIOCFactory.getIocContainer()).adviserRepository.put(
				attributes.getValue("annotation"), attributes.getValue("name"));
	}

	/**
	 * Starts a map property: only inside a service is it attached to the service and pushed on
	 * propertiesStack, but it is always pushed on propertyMapStack so nested property elements
	 * become its entries until endElement pops it.
	 */
	private void createPropertyMap(Attributes attributes){
		String name = attributes.getValue(PROPERTY_NAME);
		boolean global = "true".equals(attributes.getValue(GLOBAL_PROPERTY));
		
		MKernelServicePropertyDefinition propertyMeta = new MKernelServicePropertyDefinition();
		propertyMeta.setName(name);
		propertyMeta.setMap(true);
		propertyMeta.setType(attributes.getValue(PROPERTY_TYPE));
		propertyMeta.setGlobal(global);
		
		if(serviceDefinitionStack.size()>0){
			MKernelServiceDefinition serviceDefinition = serviceDefinitionStack.peek();
			serviceDefinition.getProperties().add(propertyMeta);			
			propertiesStack.push(propertyMeta);//For handle <constructor-arg>
		}
		
		propertyMapStack.push(propertyMeta);
	}
	
	/**
	 * Handle <Service_Ref> XML tag 
	 * @param attributes
	 */
	private void handleServiceRef(Attributes attributes) {
		String path = attributes.getValue("path");//Classpath resource path
		String propertyPathRef = attributes.getValue("propertyPathRef");//Property reference path
		String propertyCompNameRef = attributes.getValue("propertyCompNameRef");
		String _componentName = attributes.getValue("componentName");
		
		// Without a componentName attribute, the component is looked up through the container as
		// the property named by propertyCompNameRef in this registry's component.
		if(MKernelIOCUtilities.isEmpty(_componentName)){
			_componentName = MKernelIOCFactory.getIocContainer()
			                     .getProperty(mKernelRegistry.getComponentName(),propertyCompNameRef);
		}
		
		//Whether is need to refer to property to get the Service Reference File path
		if(propertyPathRef != null && !"".equals(propertyPathRef)){
			// A property reference, when given, replaces the path attribute; it is resolved in the
			// component found above.
			path = MKernelIOCFactory.getIocContainer()
	                    .getProperty(_componentName,propertyPathRef);		
		}
		
		// Default path from the component name, e.g. component billing gives
		// conf/services/billing_Service.xml.
		if(MKernelIOCUtilities.isEmpty(path) && !MKernelIOCUtilities.isEmpty(_componentName)){
			path = "conf/services/"+_componentName+"_Service.xml";
		}
		
		// registeredServiceRefs is static, so each path is parsed at most once across all
		// handlers; an empty or already seen path sets skipServiceRefParser, so the matching end
		// tag registers nothing.
		if(!MKernelIOCUtilities.isEmpty(path) && !registeredServiceRefs.contains(path)){
			registeredServiceRefs.add(path);
		
			MKernelRegistry _mKernelRegistry = null;
			
			// Without a component, the child writes into this handler's registry; with one, the
			// null passed below makes the child create its own registry.
			if(MKernelIOCUtilities.isEmpty(_componentName)){
				_mKernelRegistry = mKernelRegistry;
			}
			
			MKernelConfigurationHandler configurationHandler = new MKernelConfigurationHandler(_mKernelRegistry,
					serviceRepository);
			// The child's registry takes the resolved name; when the registry is shared, that is
			// this handler's own registry.
			configurationHandler.setComponentName(_componentName);
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
		    factory.setValidating(false);
		   
		    try {
		      //Do not resolve external entities
		      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		      SAXParser saxParser = factory.newSAXParser();
		      
		      InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
		      
		      // A missing resource is logged with its path only and serviceRefRegistry stays
		      // unset, so the end tag registers nothing.
		      if(is == null){
		    	  logger.log(Level.SEVERE,path);
		      }
		      else{
		    	  // While parsing, the child handler registers each service it finishes in the
		    	  // shared repository map.
		    	  saxParser.parse(is,configurationHandler);
			      
			      serviceRefRegistry = configurationHandler.mKernelRegistry;//Assign the Service reference registry
			      
			      // With a component, the child registry is registered as its own bundle in the
			      // default container, and this handler's component is recorded as one that
			      // references it.
			      if(!MKernelIOCUtilities.isEmpty(_componentName)){
			    	  ((MKernelIOCDefaultImpl)MKernelIOCFactory.getIocContainer()).registerServiceBundle(configurationHandler.mKernelRegistry);
			    	  serviceRefRegistry.addReferenceComponentName(componentName);
			      }
		      }
		    } 
		    catch (Exception e) {
		      logger.log(Level.SEVERE,MKernelIOCUtilities.printExceptionStack(e));
		    }
		}
		else{
			skipServiceRefParser = true;
		}
	}
	
	/**
	 * Initialize the Application Scope object 
	 * @param attributes
	 */
	private void createApplicationScope(Attributes attributes){
		MKernelApplicationScope applicationScope = new MKernelApplicationScope();
		applicationScope.setComponentName(attributes.getValue("componentName"));
		
		String serviceScope = attributes.getValue("services");
		
		if(!MKernelIOCUtilities.isEmpty(serviceScope)){
			// Services are split on ';', and StringTokenizer drops empty tokens, so "a;;b" gives
			// the array [a, b]; without the attribute no service names are set.
			StringTokenizer st = new StringTokenizer(serviceScope,";");
			
			int stCount = st.countTokens();
			String[] _serviceNames  = new String[stCount];
			
			for(int i = 0; i<stCount;i++){
				_serviceNames[i] = st.nextToken();
			}
			
			applicationScope.setServices(_serviceNames);
		}
				
		MKernelServiceDefinition serviceDefinition = null;
		
		// Inside a service the scope applies to that service only.
		if(serviceDefinitionStack.size()>0){
			serviceDefinition = serviceDefinitionStack.peek();
			serviceDefinition.getApplicationScopes().add(applicationScope);
		}
		else{
			// At top level the same scope object is added to every service already in the active
			// Service_Ref registry, or else in this registry; services defined after this element
			// are not covered.
			Map<String, MKernelServiceDefinition > serviceRegistry;
			
			//Service-Ref Scope
			if(serviceRefRegistry!=null){
				serviceRegistry = serviceRefRegistry.getServiceRegistry();
			}
			//Normal Service Scope
			else{
				serviceRegistry = mKernelRegistry.getServiceRegistry();
			}
			
			Iterator<String> it = serviceRegistry.keySet().iterator();
			
			while(it.hasNext()){
				MKernelServiceDefinition _serviceDefinition = serviceRegistry.get(it.next());
				_serviceDefinition.getApplicationScopes().add(applicationScope);
			}
		}
	}
	
	/**
	 * Starts an array property, mirroring createPropertyMap: attached and pushed on
	 * propertiesStack only inside a service, and always pushed on propertyArrayStack.
	 */
	private void createPropertyArray(Attributes attributes){
		String name = attributes.getValue(PROPERTY_NAME);
		String propertyType = attributes.getValue(PROPERTY_TYPE);
		boolean global = "true".equals(attributes.getValue(GLOBAL_PROPERTY));
		
		MKernelServicePropertyDefinition propertyMeta = new MKernelServicePropertyDefinition();
		propertyMeta.setName(name);
		propertyMeta.setArray(true);
		propertyMeta.setType(propertyType);
		propertyMeta.setGlobal(global);
		
		if(serviceDefinitionStack.size()>0){
			MKernelServiceDefinition serviceDefinition = serviceDefinitionStack.peek();
			serviceDefinition.getProperties().add(propertyMeta);			
			propertiesStack.push(propertyMeta);//For handle <constructor-arg>
		}
		propertyArrayStack.push(propertyMeta);//For handle Array Property
	}
	
	private void createProperty(Attributes attributes){
		String name = attributes.getValue(PROPERTY_NAME);
		String propertyValue = attributes.getValue(PROPERTY_VALUE);//For basic property value 
	    String propertyType = attributes.getValue(PROPERTY_TYPE);
	    
		// An open array takes precedence over an open map, so with both open the entry goes to the
		// innermost array; entries are never pushed on propertiesStack.
		if(propertyArrayStack.size() > 0){//Property Definition of the ArrayProperty
			MKernelServicePropertyDefinition propertyDefinition = getPropertyMeta(attributes);
			MKernelServicePropertyDefinition arrayPropertyDefinition = propertyArrayStack.peek();
			arrayPropertyDefinition.getProperties().add(propertyDefinition);
			
		}
		else if(propertyMapStack.size() > 0){//Property Definition of the MapProperty
			MKernelServicePropertyDefinition propertyDefinition = getPropertyMeta(attributes);
			MKernelServicePropertyDefinition mapPropertyDefinition = propertyMapStack.peek();
			mapPropertyDefinition.getProperties().add(propertyDefinition);
		}
		else if(serviceDefinitionStack.size()>0){//Service property
			MKernelServiceDefinition componentMeta = serviceDefinitionStack.peek();
			MKernelServicePropertyDefinition propertyMeta = getPropertyMeta(attributes);
			componentMeta.getProperties().add(propertyMeta);
			propertiesStack.push(propertyMeta);//For handle <constructor-arg>
		}
		else{//Application properties
			// Top-level properties keep their raw string value and type; global="true" puts them
			// in the container's GLOBAL_REGISTRY, and any other value puts them in this registry.
			boolean global = "true".equals(attributes.getValue(GLOBAL_PROPERTY));
			
			if(global){
				((MKernelIOCDefaultImpl)MKernelIOCFactory.getIocContainer()).GLOBAL_REGISTRY.addProperty(
		    			name, propertyValue, propertyType);
			}
			else{
				mKernelRegistry.addProperty(
		    			name, propertyValue, propertyType);
			}
		}
	}
	
	private void createService(Attributes attributes){
		String name = attributes.getValue(SERVICE_NAME);
		String serviceClazzName = attributes.getValue(SERVICE_CLAZZ_NAME);
		String single = attributes.getValue(SINGLE);
		String aopRef = attributes.getValue(AOP_REF);
		String lifecycle = attributes.getValue(LIFECYCLE);
		String link = attributes.getValue(LINK);
		String linkComponentName = attributes.getValue(LINK_COMPONENT);
		String componentScope = attributes.getValue(COMPONENT_SCOPE);
		String externalCommand = attributes.getValue(EXTERNAL_COMMAND);
		
		MKernelServiceDefinition serviceDefinition = new MKernelServiceDefinition();
		serviceDefinition.setName(name);
		serviceDefinition.setComponentName(componentName);
		
		serviceDefinition.setAopRef(aopRef);
		// Singleton unless single is exactly "false", so a missing attribute gives true;
		// autoPrompt follows the same rule.
		serviceDefinition.setSingle(!"false".equals(single));
		serviceDefinition.setClazzName(serviceClazzName);
		serviceDefinition.setLifecycle(lifecycle);
		serviceDefinition.setLink(link);
		serviceDefinition.setLinkComponentName(linkComponentName);
		serviceDefinition.setAutoPrompt(!"false".equals(attributes.getValue("autoPrompt")));
		
		// componentScope="this" is replaced by this handler's component name before it becomes a
		// scope of the service.
		if(!MKernelIOCUtilities.isEmpty(componentScope)){
			MKernelApplicationScope applicationScope = new MKernelApplicationScope();
			
			if(!MKernelIOCUtilities.isEmpty(componentScope)){
				if("this".equals(componentScope)){
					componentScope = componentName;
				}
				
				applicationScope.setComponentName(componentScope);
			}
			
			serviceDefinition.getApplicationScopes().add(applicationScope);
		}
		
		// Added to the registry at the start tag, so a top-level Scope later in the file includes
		// it.
		mKernelRegistry.addService(serviceDefinition);
		
		// Only the exact value "true" registers the service name as an external command.
		if("true".equals(externalCommand)){
			mKernelRegistry.addExternalCommand(name);
		}
		
		// Pushed so that nested property, constructor-arg and Scope elements attach to it;
		// endElement pops it and registers it.
		serviceDefinitionStack.push(serviceDefinition);
	}
	
	/**
	 * Builds a definition from the attributes shared by property, constructor-arg and array or map
	 * entries; refPackageName supplies the reference's component name, and global is true only for
	 * the exact string "true".
	 */
	private MKernelServicePropertyDefinition getPropertyMeta(Attributes atts){
		String name = atts.getValue(PROPERTY_NAME);
		String propertyType = atts.getValue(PROPERTY_TYPE);
		String value = atts.getValue(PROPERTY_VALUE);
		String datePattern = atts.getValue(DATE_PATTERN);
		String refName = atts.getValue(REF);
		String refCompName = atts.getValue(REF_COMPONENT_NAME);
		
		boolean global = "true".equals(atts.getValue(GLOBAL_PROPERTY));
		
		MKernelServicePropertyDefinition propertyMeta = new MKernelServicePropertyDefinition();
		propertyMeta.setDatePattern(datePattern);
		propertyMeta.setType(propertyType);
		propertyMeta.setValue(value);
		propertyMeta.setRefName(refName);
		propertyMeta.setRefComponentName(refCompName);
		propertyMeta.setName(name);
		propertyMeta.setGlobal(global);
		
		return propertyMeta;
	}
	
	public void endElement(String uri,String localName,String qName) throws SAXException {
		// A finished service goes into the repository for its name, created on first use, so
		// services with the same name from different components share one repository.
		if ((SERVICE_DEF.equals(qName) || MANAGED_BEAN.equals(qName)) && skipExtParser) {
			MKernelServiceDefinition serviceDefinition = serviceDefinitionStack.pop();
			
			MKernelServiceRepository repository = serviceRepository.get(serviceDefinition.getName());
			
			if(repository == null){
				repository = new MKernelServiceRepository();
				repository.setServiceName(serviceDefinition.getName());
				serviceRepository.put(serviceDefinition.getName(), repository);
			}
			
			repository.registerService(serviceDefinition);
		}
		else if(PROPERTY.equals(qName) && skipExtParser){
			// Only service-level properties were pushed, not the entries of an array or map.
			if(propertiesStack.size()>0 && propertyArrayStack.size()==0 && propertyMapStack.size()==0){
				propertiesStack.pop();
			}	
		}
		else if(PROPERTY_ARRAY.equals(qName) && skipExtParser){
			// At top level a finished array becomes a property converted by convertPropertyArray;
			// inside a service it is already attached, and only its propertiesStack entry is
			// popped.
			MKernelServicePropertyDefinition propertyMeta = propertyArrayStack.pop();
			
			if(serviceDefinitionStack.size()==0){
				if(propertyMeta.isGlobal()){
					((MKernelIOCDefaultImpl)MKernelIOCFactory.getIocContainer()).GLOBAL_REGISTRY.setProperty(
			    			propertyMeta.getName(),MKernelIOCUtilities.convertPropertyArray(propertyMeta));
				}
				else{
					mKernelRegistry.setProperty(propertyMeta.getName(),MKernelIOCUtilities.convertPropertyArray(propertyMeta));
				}
			}
			else{
				propertiesStack.pop();//Pushed at start for <constructor-arg>
			}
		}else if(PROPERTY_MAP.equals(qName) && skipExtParser){
			// Handled as for arrays, but converted with convertPropertyMap.
			MKernelServicePropertyDefinition propertyMeta = propertyMapStack.pop();
			
			if(serviceDefinitionStack.size()==0){
				if(propertyMeta.isGlobal()){
					((MKernelIOCDefaultImpl)MKernelIOCFactory.getIocContainer()).GLOBAL_REGISTRY.setProperty(
			    			propertyMeta.getName(),MKernelIOCUtilities.convertPropertyMap(propertyMeta));
				}
				else{
					mKernelRegistry.setProperty(propertyMeta.getName(),
							MKernelIOCUtilities.convertPropertyMap(propertyMeta));
				}
			}
			else{
				propertiesStack.pop();//Pushed at start for <constructor-arg>
			}
		}
		//Handle the Service Reference logic
		else if(SERVICE_REF.equals(qName) && skipExtParser){
			// When the reference had no component, serviceRefRegistry is this handler's own
			// registry, so the walk covers every service in it, including those defined earlier in
			// this file.
			if(!skipServiceRefParser && serviceRefRegistry!=null){
				Map<String,MKernelServiceDefinition> serviceRegistry = serviceRefRegistry.getServiceRegistry();
				Iterator<String> it = serviceRegistry.keySet().iterator();
				
				while(it.hasNext()){
					MKernelServiceDefinition serviceDefinition = 
						serviceRegistry.get(it.next());
					MKernelServiceRepository repository = serviceRepository.get(serviceDefinition.getName());
					
					if(repository == null){
						repository = new MKernelServiceRepository();
						repository.setServiceName(serviceDefinition.getName());
						serviceRepository.put(serviceDefinition.getName(), repository);
					}
					
					repository.registerService(serviceDefinition);	
				}
				
				// Both fields are reset so that the next Service_Ref starts clean.
				serviceRefRegistry = null;//Post process
			}
			skipServiceRefParser = false;//Post process
		}
		//Executes the tasks of the  Extension Parser flow here
		else if(EXTENSION_SERVICE.equals(qName)){
			// Only the end of the ExtensionService block is forwarded; end tags of elements inside
			// it are not passed to the extension parsers.
			Iterator<DefaultHandler> it = extensionParsers.iterator();
			while(it.hasNext()){
				DefaultHandler extensionParser = it.next();
				extensionParser.endElement(uri, localName, qName);
			}
			// Back to normal handling.
			skipExtParser = true;
        } 
	}

	/**
	 * Open Service or MBean definitions, innermost on top.
	 */
	private Stack<MKernelServiceDefinition> serviceDefinitionStack = new Stack<MKernelServiceDefinition>();
	/**
	 * Targets for constructor-arg: service-level property, propertyArray and propertyMap elements
	 * inside a service.
	 */
	private Stack<MKernelServicePropertyDefinition> propertiesStack = new Stack<MKernelServicePropertyDefinition>();
	/**
	 * Open array and map properties; while either is non-empty, property elements become entries
	 * instead of service properties.
	 */
	private Stack<MKernelServicePropertyDefinition> propertyArrayStack = new Stack<MKernelServicePropertyDefinition>();
	private Stack<MKernelServicePropertyDefinition> propertyMapStack = new Stack<MKernelServicePropertyDefinition>();
	

	private String componentName;
	
	private static Logger logger = Logger.getLogger(MKernelConfigurationHandler.class.getName());
	
	/**
	 * These static lists are shared by all handlers for the life of the class, so extension
	 * parsers, their class names and referenced service paths accumulate across every parse.
	 */
	private static List<DefaultHandler> extensionParsers = new ArrayList<DefaultHandler>();//Extension parser
	private static List<String> registeredExtParserNames = new ArrayList<String>();
	private static List<String> registeredServiceRefs = new ArrayList<String>();// SERVICE-REF
	
	/**
	 * True during normal parsing; false only between an ExtensionService start tag and its end
	 * tag.
	 */
	private boolean skipExtParser = true;
	/**
	 * Set when a Service_Ref is skipped so its end tag does nothing; cleared at that end tag.
	 */
	private boolean skipServiceRefParser = false;
	
	/**
	 * Service and MBean elements are handled identically.
	 */
	private static final String SERVICE_DEF = "Service";
	
	private static final String MANAGED_BEAN = "MBean";
	
	private static final String APPLICATION_SCOPE = "Scope";
	
	private static final String PROPERTY = "property";
	
	private static final String PROPERTIES = "Properties";
	
	private static final String PROPERTY_VALUE = "value";
	
	private static final String PROPERTY_NAME = "name";
	
	private static final String PROPERTY_TYPE = "type";//The type of the property value(suppose it's a basic type,like Integer..etc)
	
	private static final String GLOBAL_PROPERTY = "global";
	
	private static final String PROPERTY_ARRAY = "propertyArray";
	
	private static final String PROPERTY_MAP = "propertyMap";
	
	private static final String PROPERTY_LOADER = "loader";//Define the property loader described by one class
	
	private static final String DATE_PATTERN = "datePattern";
	
	private static final String LIFECYCLE = "lifecycle";
	
	private static final String REF = "ref";

	private static final String LINK = "link";
	
	private static final String LINK_COMPONENT = "linkComponentName";
	
	/**
	 * Attribute read into the property's refComponentName.
	 */
	private static final String REF_COMPONENT_NAME = "refPackageName";
	
	private static final String SERVICE_NAME = "name";
	
	/**
	 * Also gives the class name of an ExtensionParser.
	 */
	private static final String SERVICE_CLAZZ_NAME = "clazz";
	
	private static final String SINGLE = "single";
	
	private static final String AOP_REF = "aopRef";
	
	/**
	 * Service attribute; only the value "true" registers the service as an external command.
	 */
	private static final String EXTERNAL_COMMAND = "external-command";
	
	private static final String CONSTRUCTOR_ARG = "constructor-arg";
	
	private static final String PROPERTIES_REF = "Properties_Ref";
	
	private static final String SERVICE_REF = "Service_Ref";
	
	private static final String COMPONENT_SCOPE = "componentScope";
	
	private static final String EXTENSION_PARSER = "ExtensionParser";
	
	private static final String EXTENSION_SERVICE = "ExtensionService";
	
	private static final String ADVISER_DEF = "AdviserDefinition";
}
