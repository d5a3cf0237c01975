package evdalio.core.ioc;

import java.util.logging.Level;
import java.util.logging.Logger;

import evdalio.core.ioc.utilities.MKernelIOCUtilities;

/**
 * The factory class is designed for device Service Reading and Loading,and wake up 
 * the proper IOC container.
 * 
 */
public class MKernelIOCFactory
{
	private static MKernelIOC mkbInstance = null;
	
	private static Logger logger = Logger.getLogger(MKernelIOCFactory.class.getName());
	
	private MKernelIOCFactory()
	{
		
	}
    
	/**
	 * Paths are registered in array order, each with a null component name. A null array throws
	 * NullPointerException.
	 */
	public static void initialize(String[] mkbConfigurations)
	{
		int mkbConfCount = mkbConfigurations.length;
		
		for(int i = 0; i < mkbConfCount; i++){
			getIocContainer().registerServiceBundle(null, mkbConfigurations[i]);
		}
	}
	
	public static void registerComponent(String componentName,String filePath)
	{
		if(MKernelIOCUtilities.isEmpty(filePath)){
			// Default location, e.g. component "order" gives conf/services/order_Service.xml.
			filePath = "conf/services/"+componentName+"_Service.xml";
		}
		getIocContainer().registerServiceBundle(componentName,filePath);
	}

	
	public static MKernelIOC getIocContainer()
	{
		if(mkbInstance == null){//NOT supports multi-threading mode 
			try{
				if(iocClassName == null  || iocClassName.equals("")){
					iocClassName = DEFAULT_IOC_CLASS;
				}
				// If loading or instantiation fails, the cause is logged and mkbInstance stays
				// null. The caller gets null and the next call tries again.
				mkbInstance = (MKernelIOC)(Class.forName(iocClassName).newInstance());
			}
			catch(Exception exception){
				logger.log(Level.SEVERE,MKernelIOCUtilities.printExceptionStack(exception));
			}
		}
		return mkbInstance;
	}

	/**
	 * Must be set before the first getIocContainer call. Once an instance exists, changing it has
	 * no effect.
	 */
	public static String iocClassName;
	public static final String DEFAULT_IOC_CLASS = "evdalio.core.ioc.impl.MKernelIOCDefaultImpl";
}
