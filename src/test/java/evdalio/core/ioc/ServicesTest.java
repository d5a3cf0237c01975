/*
 * Tests for service creation and wiring in the shared container: typed property conversion,
 * references, constructor arguments, arrays and maps, auto-wiring, managed beans, property lookup
 * order and singleton cycles. Each test either calls initialize with its own XML file or registers
 * a separately named component. The ioc helper returns whatever container the factory currently
 * holds, so these tests depend on their own setup calls and on unique service names.
 */
package evdalio.core.ioc;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import evdalio.core.ioc.impl.MKernelIOCDefaultImpl;

/**
 * Services, constructors, collections, auto-wiring, managed beans and properties.
 */
public class ServicesTest
{
	private static MKernelIOC ioc()
	{
		return MKernelIOCFactory.getIocContainer();
	}

	@Test
	public void initializeThenGetServiceSetsTypedPropertiesAndRef() throws Exception
	{
		// Initializing with start.xml resets the factory's container before the lookups below.
		MKernelIOCFactory.initialize(new String[] { "ioc/start.xml" });
		assertTrue(ioc() instanceof MKernelIOCDefaultImpl);

		Account account = ioc().getService("startAccount");
		assertEquals("Ada", account.name);
		assertEquals(Integer.valueOf(7), account.count);
		assertEquals(3, account.size);
		// 9000000000 is larger than the int range, so the value must be converted to long.
		assertEquals(9000000000L, account.total);
		assertTrue(account.active);
		// BigDecimal.equals also compares scale, so the configured "2.50" must keep both decimals.
		assertEquals(new BigDecimal("2.50"), account.price);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-17"), account.day);
		// Milliseconds are compared because Timestamp.equals returns false for a plain Date.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-17 10:30").getTime(), account.stamp.getTime());
		assertEquals("help", account.helper.label);
		// The reference and a direct lookup must give the same singleton instance.
		assertSame(ioc().getService("startHelper"), account.helper);
		assertEquals("Ada", account.initName);
		assertSame(account, ioc().getService("startAccount"));
	}

	@Test
	public void registerComponentAndQualifiedNameLoadTheComponentFile()
	{
		// The test expects billingHelper to resolve even though the file path given is empty.
		MKernelIOCFactory.registerComponent("billing", "");
		assertEquals("billing", ((Helper) ioc().getService("billingHelper")).label);
		// A qualified name whose component was never registered must still load that component's
		// file.
		assertEquals("ledger", ((Helper) ioc().getService("ledger.ledgerHelper")).label);
	}

	@Test
	public void constructorArgsOnServiceInPropertyAndGiven()
	{
		MKernelIOCFactory.initialize(new String[] { "ioc/ctor.xml" });
		assertEquals("built", ((Helper) ioc().getService("ctorHelper")).label);
		assertEquals("nested", ((Account) ioc().getService("ctorAccount")).helper.label);
		assertEquals("mapped", ((Helper) ioc().getService("ctorMapped")).label);
		// An explicit type and argument array picks the String constructor.
		Helper given = ioc().getService("ctorFresh", new Class[] { String.class }, new Object[] { "given" });
		assertEquals("given", given.label);
	}

	@Test
	public void propertyArraysAndMapsInServiceAndAtTopLevel()
	{
		MKernelIOCFactory.registerComponent("coll", "ioc/collections.xml");
		Account account = ioc().getService("collAccount");
		assertArrayEquals(new int[] { 1, 2 }, account.sizes);
		Map<String, Integer> limits = new HashMap<String, Integer>();
		limits.put("a", 1);
		limits.put("b", 2);
		assertEquals(limits, account.limits);
		assertEquals("after", account.name);

		assertEquals(Collections.singletonMap("x", 5), ioc().getProperty("collRates"));
		// collHelpers is not found by a plain lookup, only when the component is named.
		assertNull(ioc().getProperty("collHelpers"));
		Helper[] helpers = ioc().getProperty("coll", "collHelpers");
		assertSame(ioc().getService("collHelper"), helpers[0]);
	}

	@Test
	public void autoWiringFillsUnsetPropertiesUnlessTurnedOff()
	{
		MKernelIOCFactory.initialize(new String[] { "ioc/wire.xml" });
		Helper helper = ioc().getService("wireHelper");
		Wired wired = ioc().getService("wireTarget");
		assertEquals("hello", wired.wireGreeting);
		assertSame(helper, wired.wireHelper);

		Wired off = ioc().getService("wireOff");
		// wireOff turns auto-wiring off, so both fields stay null.
		assertNull(off.wireGreeting);
		assertNull(off.wireHelper);

		Wired mine = new Wired();
		// runAutoAware wires an object the container did not create.
		ioc().runAutoAware(mine);
		assertEquals("hello", mine.wireGreeting);
		assertSame(helper, mine.wireHelper);
	}

	@Test
	public void managedBeansAreKeptWhenSingle()
	{
		Wired wired = ioc().getManagedBean(Wired.class, true);
		// With single set to true, lookup by class and lookup by class name return the same
		// instance.
		assertSame(wired, ioc().getManagedBean(Wired.class.getName(), true));

		Class[] types = { String.class };
		Helper made = ioc().getManagedBean(Helper.class, false, types, new Object[] { "made" });
		assertEquals("made", made.label);
		// With single set to false, each call builds a new Helper.
		assertNotSame(made, ioc().getManagedBean(Helper.class, false, types, new Object[] { "made" }));
	}

	@Test
	public void propertiesComeFromComponentThenGlobalThenSystem()
	{
		MKernelIOCFactory.registerComponent("props", "ioc/props.xml");
		assertEquals("Ledger", ioc().getProperty("props", "prop.title"));
		assertEquals("Ledger", ioc().getProperty("props", "propTitle"));
		assertEquals("loaded", ioc().getProperty("props", "propLoaded"));
		assertEquals("shared", ioc().getProperty("props", "propShared"));
		// propTitle belongs to the props component and is not visible globally.
		assertNull(ioc().getProperty("propTitle"));
		// A name unknown to the component and to global properties falls through to system
		// properties.
		assertEquals(System.getProperty("java.version"), ioc().getProperty("props", "java.version"));

		ioc().setProperty("propSet", 4);
		assertEquals(Integer.valueOf(4), ioc().getProperty("props", "propSet"));
	}

	@Test
	public void singleFalseBuildsEachTimeAndSingletonsMeetInACycle()
	{
		MKernelIOCFactory.initialize(new String[] { "ioc/single.xml" });
		assertNotSame(ioc().getService("singleFresh"), ioc().getService("singleFresh"));
		Account a = ioc().getService("singleA");
		// singleA and singleB reference each other, and the cycle closes on the same instance.
		assertSame(a, a.partner.partner);
		assertSame(a.partner, ioc().getService("singleB"));
	}
}
