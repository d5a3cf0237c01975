/*
 * Holds, for one service name, a map from lookup keys to service definitions and a separate pool
 * of singleton instances stored under the same keys. A key is either "component.service", built
 * from each application scope, or a bare component name. getRegisteredService resolves the
 * caller's key, falls back to the only entry or to the reference name, and then follows a
 * definition's link into another repository taken from the container. registerSingleton and
 * getSingleton build keys the same way, so an instance stored for a definition is found through
 * any of its scope keys.
 */
package evdalio.core.ioc.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import evdalio.core.ioc.MKernelIOCFactory;
import evdalio.core.ioc.meta.MKernelApplicationScope;
import evdalio.core.ioc.meta.MKernelServiceDefinition;
import evdalio.core.ioc.utilities.MKernelIOCUtilities;

/**
 * The Class MKernelServiceRepository.
 */
public class MKernelServiceRepository {
	
	/** The service name. */
	private String serviceName;

	/** The service mapping. */
	private Map<String, MKernelServiceDefinition> serviceMapping = new HashMap<>();
	
	/** The singleton pool. */
	private Map<String, Object> singletonPool = new HashMap<>();
	
	/** The logger. */
	private static Logger logger = Logger.getLogger(MKernelServiceRepository.class.getName());

	/**
	 * Gets the service name.
	 *
	 * @return the service name
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Sets the service name.
	 *
	 * @param serviceName the new service name
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	/**
	 * Gets the service mapping.
	 *
	 * @return the service mapping
	 */
	public Map<String, MKernelServiceDefinition> getServiceMapping() {
		return serviceMapping;
	}

	/**
	 * Register service.
	 *
	 * @param serviceDefinition the service definition
	 */
	void registerService(MKernelServiceDefinition serviceDefinition) {
		String componentName = serviceDefinition.getComponentName();
		List<MKernelApplicationScope> applicationScopes = serviceDefinition.getApplicationScopes();
		
		// A scoped definition is stored once per scope key. For example, scope component "a" with
		// services {"x","y"} gives "a.x" and "a.y", and a scope with no services gives "a". A
		// later registration under the same key overwrites the earlier one.
		if (applicationScopes.size() > 0) {
			for (MKernelApplicationScope applicationScope : applicationScopes) {
				String[] scopeKeys = MKernelIOCUtilities.getScopeKeys(applicationScope);

				for (String scopeKey : scopeKeys) {
					serviceMapping.put(scopeKey, serviceDefinition);
				}
			}
		} else {
			// An unscoped definition is keyed by its component name, with null turned into "".
			serviceMapping.put(MKernelIOCUtilities.replaceNull(componentName), serviceDefinition);
		}
	}

	/**
	 * Gets the registered service.
	 *
	 * @param callerComponent the caller component
	 * @param callerService the caller service
	 * @param refComponentName the ref component name
	 * @return the registered service
	 */
	MKernelServiceDefinition getRegisteredService(String callerComponent, String callerService, String refComponentName) {
		MKernelServiceDefinition serviceDefinition = null;
		// The most specific key is tried first: "component.service", then the bare component.
		if (!MKernelIOCUtilities.isEmpty(callerComponent)) {
			if (!MKernelIOCUtilities.isEmpty(callerService)) {
				serviceDefinition = serviceMapping.get(callerComponent + "." + callerService);
			}

			if (serviceDefinition == null) {
				serviceDefinition = serviceMapping.get(callerComponent);
			}
		}

		if (serviceDefinition == null) {
			// With exactly one entry, that entry is used if either the reference name or the key
			// is empty, if the key equals the reference name, or if that key's bundle lists the
			// reference name among its reference components. Otherwise the result stays null.
			if (serviceMapping.size() == 1) {
				String key = serviceMapping.keySet().iterator().next();
				if (!MKernelIOCUtilities.isEmpty(refComponentName) && !MKernelIOCUtilities.isEmpty(key)) {
					if (key.equals(refComponentName)) {
						serviceDefinition = serviceMapping.get(key);
					} else {
						if (((MKernelIOCDefaultImpl) MKernelIOCFactory.getIocContainer()).getServiceBundle(key)
								.getReferenceComponentNames().contains(refComponentName)) {
							serviceDefinition = serviceMapping.get(key);
						}
					}
				} else {
					serviceDefinition = serviceMapping.get(key);
				}
			} else {
				// With several entries, or none, the reference name is used directly as the key.
				// An empty map gives null without a warning.
				if (serviceMapping.size() > 0) {
					logger.log(Level.WARNING, serviceName + " has duplicated service configuration! "
							+ serviceMapping.keySet().toString());
				}

				serviceDefinition = serviceMapping.get(refComponentName);
			}
		}

		// A linked definition is replaced by whatever the linked repository resolves for its
		// component, name and link component name. This repeats along a chain of links, and a null
		// from there becomes the result.
		if (serviceDefinition != null && !MKernelIOCUtilities.isEmpty(serviceDefinition.getLink())) {
			serviceDefinition = ((MKernelIOCDefaultImpl) MKernelIOCFactory.getIocContainer()).
					getServiceRepository(serviceDefinition.getLink()).
						getRegisteredService(serviceDefinition.getComponentName(),
								serviceDefinition.getName(),
								serviceDefinition.getLinkComponentName());
		}

		return serviceDefinition;
	}

	/**
	 * Register singleton.
	 *
	 * @param serviceDefinition the service definition
	 * @param singleton the singleton
	 */
	void registerSingleton(MKernelServiceDefinition serviceDefinition, Object singleton) {
		String componentName = serviceDefinition.getComponentName();
		List<MKernelApplicationScope> applicationScopes = serviceDefinition.getApplicationScopes();
		if (applicationScopes.size() > 0) {
			for (MKernelApplicationScope applicationScope : applicationScopes) {
				String[] scopeKeys = MKernelIOCUtilities.getScopeKeys(applicationScope);
				for (String scopeKey : scopeKeys) {
					singletonPool.put(scopeKey, singleton);
				}
			}
		} else {
			// Unlike registerService, a null component name is kept as the key, and getSingleton
			// looks it up the same way.
			singletonPool.put(componentName, singleton);
		}
	}

	/**
	 * Gets the singleton.
	 *
	 * @param serviceDefinition the service definition
	 * @return the singleton
	 */
	Object getSingleton(MKernelServiceDefinition serviceDefinition) {
		Object singleton = null;
		String componentName = serviceDefinition.getComponentName();
		List<MKernelApplicationScope> applicationScopes = serviceDefinition.getApplicationScopes();
		if (applicationScopes.size() > 0) {
			// Scope keys are probed in order, and the first non-null instance wins. The labeled
			// break leaves both loops at once.
			scopes: for (MKernelApplicationScope applicationScope : applicationScopes) {
				String[] scopeKeys = MKernelIOCUtilities.getScopeKeys(applicationScope);
				for (String scopeKey : scopeKeys) {
					singleton = singletonPool.get(scopeKey);
					if (singleton != null) {
						break scopes;
					}
				}
			}
		} else {
			singleton = singletonPool.get(componentName);
		}

		// Null means no instance is pooled under any key of this definition.
		return singleton;
	}
}
