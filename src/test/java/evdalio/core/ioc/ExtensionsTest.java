/*
 * Tests for AOP advisers, extension parsers, external service locators and the static helpers in
 * MKernelIOCUtilities. Every test uses the one container from the factory, and two of them reset
 * it through initialize. ExtParser.tags is static, so tests either clear it or look only at its
 * tail.
 */
package evdalio.core.ioc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

import evdalio.core.ioc.impl.MKernelIOCExtServiceLocator;
import evdalio.core.ioc.utilities.MKernelIOCUtilities;

/**
 * AOP advisers, extension parsers, external locators and utilities.
 */
public class ExtensionsTest
{
	private static MKernelIOC ioc()
	{
		return MKernelIOCFactory.getIocContainer();
	}

	@Test
	public void advisersMakeInstancesForAopRefAndAnnotatedClasses()
	{
		MKernelIOCFactory.initialize(new String[] { "ioc/aop.xml" });
		assertEquals("advised:aopTarget", ((Helper) ioc().getService("aopTarget")).label);
		// The property is set only around this lookup and cleared in finally, so later tests never
		// see it.
		System.setProperty("annotation.aopAdviser", Adviser.class.getName());
		try {
			assertEquals("advised:aopLegacy", ((Helper) ioc().getService("aopLegacy")).label);
		} finally {
			System.clearProperty("annotation.aopAdviser");
		}
		// The adviser repository maps an annotation class name to the name of an adviser service.
		assertEquals("aopAdviser", ioc().getAdviserRepository().get("java.lang.Deprecated"));
	}

	@Test
	public void extensionParserReceivesTagsInsideExtensionService()
	{
		ExtParser.tags.clear();
		MKernelIOCFactory.initialize(new String[] { "ioc/ext.xml" });
		// The handler gets the tags nested inside ExtensionService and its closing tag, but not
		// its opening tag.
		assertEquals(Arrays.asList("route", "propertyArray", "Service", "/ExtensionService"), ExtParser.tags);
		assertNull(ioc().getServiceRepository().get("extHidden"));
		assertNotNull(ioc().getService("extShown"));
	}

	@Test
	public void externalLocatorsAreAskedInOrderForUnknownNames()
	{
		// Before any locator is added, an unknown name yields null.
		assertNull(ioc().getService("extNobody"));
		// This locator throws for extOnly. The test expects "first" anyway, so the exception must
		// not end the lookup, and the third locator is never the answer.
		ioc().addExtServiceLocator(name -> {
			if ("extOnly".equals(name)) {
				throw new IllegalStateException(name);
			}
			return null;
		});
		ioc().addExtServiceLocator(name -> "extOnly".equals(name) ? "first" : null);
		ioc().addExtServiceLocator(name -> "extOnly".equals(name) ? "second" : null);
		assertEquals("first", ioc().getService("extOnly"));
		assertNull(ioc().getService("extNobody"));
	}

	@Test
	public void utilitiesParseKeysAddAndConvert() throws Exception
	{
		ExtParser parser = new ExtParser();
		MKernelIOCUtilities.handleSAX(new ByteArrayInputStream("<a><b/></a>".getBytes("UTF-8")), parser);
		// Only the last four entries are compared, because the static list may still hold tags
		// from other tests.
		assertEquals(Arrays.asList("a", "b", "/b", "/a"), ExtParser.tags.subList(ExtParser.tags.size() - 4, ExtParser.tags.size()));

		assertEquals("c.x", MKernelIOCUtilities.getServiceKey("c", null, "x"));
		// Parts are joined with dots, and a null middle part is left out: ("c", null, "x") gives
		// "c.x".
		assertEquals("c.s.x", MKernelIOCUtilities.getServiceKey("c", "s", "x"));
		Object[] added = MKernelIOCUtilities.add(new String[] { "a" }, "b");
		assertArrayEquals(new String[] { "a", "b" }, added);
		// The result keeps the String[] runtime type rather than Object[].
		assertEquals(String[].class, added.getClass());
		assertEquals(MKernelIOCUtilities.strToDate("2026-12-17", "yyyy-MM-dd"), MKernelIOCUtilities.strToDate("17.12.2026", "dd.MM.yyyy"));
		assertNull(MKernelIOCUtilities.strToDate("not a date", null));
		assertEquals(Long.valueOf(5), MKernelIOCUtilities.convertPropertyValueStr2Object("5", long.class, null));
		// With no target type, the text is returned as is.
		assertEquals("5", MKernelIOCUtilities.convertPropertyValueStr2Object("5", null, null));
	}
}
