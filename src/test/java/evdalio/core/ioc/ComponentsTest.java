/*
 * Tests for the shared container: component lifecycle order, external commands, scoped service
 * lookup, registry inspection and a missing service file. Every test reaches the same static
 * container through the factory. State registered by one test stays visible to the others, so each
 * test uses its own component and service names.
 */
package evdalio.core.ioc;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import evdalio.core.ioc.impl.MKernelRegistry;

/**
 * Component lifecycles, external commands, service references, scopes and inspection.
 */
public class ComponentsTest
{
	/**
	 * The factory hands out one shared container, so registrations persist from one test to the
	 * next.
	 */
	private static MKernelIOC ioc()
	{
		return MKernelIOCFactory.getIocContainer();
	}

	@Test
	public void lookupStartsDependenciesThenComponentThenLifecycleComponentOnce()
	{
		// Clearing events before registering means the list holds only what this lookup and the
		// later initComponent calls record.
		Recorder.events.clear();
		MKernelIOCFactory.registerComponent("lcA", "ioc/lcA.xml");
		assertNotNull(ioc().getService("lcService"));
		ioc().initComponent("lcA");
		ioc().initComponent("lcD");
		// lcB and lcC come before lcA, and lcD comes last. lcA appears once even though getService
		// and initComponent("lcA") both ran.
		assertEquals(Arrays.asList("lcB", "lcC", "lcA", "lcD"), Recorder.events);
	}

	@Test
	public void externalCommandsRunInOrder()
	{
		MKernelIOCFactory.registerComponent("cmd", "ioc/cmd.xml");
		// Clearing after registration ignores anything recorded while loading, so only the
		// commands run by executeExternalCommand are counted.
		Recorder.events.clear();
		ioc().executeExternalCommand("cmd");
		assertEquals(Arrays.asList("first", "second"), Recorder.events);
	}

	@Test
	public void serviceRefsAndScopesChooseAmongServicesOfOneName()
	{
		MKernelIOCFactory.registerComponent("scopeMain", "ioc/scopeMain.xml");
		assertEquals("main", ((Account) ioc().getService("scopeUser")).helper.label);
		assertEquals("shop", ((Helper) ioc().getService("scopeShop.scopeTax")).label);
		assertEquals("shop", ((Helper) ioc().getService("scopeGuest.scopeTax")).label);
		assertEquals("shop", ((Helper) ioc().getService("scopeVisitor.scopeTax")).label);
		// The tax helpers exist only under caller-qualified keys, so the bare name finds nothing.
		assertNull(ioc().getService("scopeTax"));
		assertNotNull(ioc().getService("scopeExtra.scopeExtraHelper"));
	}

	@Test
	public void callerServiceScopeComponentScopeAndLink()
	{
		MKernelIOCFactory.registerComponent("pick", "ioc/pick.xml");
		assertEquals("vip", ((Account) ioc().getService("pickVip")).helper.label);
		assertEquals("plain", ((Account) ioc().getService("pickUser")).helper.label);
		assertEquals("east", ((Helper) ioc().getService("pickEast.pickRate")).label);
		assertEquals("west", ((Helper) ioc().getService("pickLinked")).label);
	}

	@Test
	public void loadServiceBundleShowsPropertiesCommandsAndReferrers()
	{
		MKernelIOCFactory.registerComponent("inspect", "ioc/inspect.xml");
		MKernelRegistry registry = ioc().loadServiceBundle("inspect");
		assertEquals("noted", registry.getProperty("inspectNote"));
		assertEquals(Collections.singletonList("inspectCmd"), registry.getExternalCommands());
		assertEquals(Collections.singletonList("inspect"), ioc().loadServiceBundle("inspectRef").getReferenceComponentNames());
		assertEquals("inspectRefHelper", ioc().getServiceRepository().get("inspectRefHelper").getServiceName());
	}

	@Test
	public void missingServiceFileIsRegisteredEmptyAndNotParsedAgain()
	{
		MKernelRegistry registry = ioc().registerServiceBundle("missing", "ioc/missing.xml");
		assertTrue(registry.getServiceRegistry().isEmpty());
		assertSame(registry, ioc().loadServiceBundle("missing"));
		// A second registration of the same name returns null instead of a new registry.
		assertNull(ioc().registerServiceBundle("missing", "ioc/missing.xml"));
	}
}
