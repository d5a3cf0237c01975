/*
 * Account is a test bean with one public field for each property type the container is asked to
 * fill. The fields are public so tests can read them directly. Most setters just store their
 * argument, so a field shows what the container converted and passed in.
 */
package evdalio.core.ioc;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

/**
 * Test bean with one property of each supported type. doInit records the name it saw.
 */
public class Account implements MKernelServiceAware
{
	public String name;
	public Integer count;
	public int size;
	public long total;
	public boolean active;
	public BigDecimal price;
	public Date day;
	public Timestamp stamp;
	public Helper helper;
	public Account partner;
	public int[] sizes;
	public Map<String, Integer> limits;
	/**
	 * initName stays null until doInit runs.
	 */
	public String initName;

	public void setName(String name){ this.name = name; }
	public void setCount(Integer count){ this.count = count; }
	public void setSize(int size){ this.size = size; }
	public void setTotal(long total){ this.total = total; }
	public void setActive(boolean active){ this.active = active; }
	public void setPrice(BigDecimal price){ this.price = price; }
	public void setDay(Date day){ this.day = day; }
	public void setStamp(Timestamp stamp){ this.stamp = stamp; }
	public void setHelper(Helper helper){ this.helper = helper; }
	public void setPartner(Account partner){ this.partner = partner; }
	public void setSizes(int[] sizes){ this.sizes = sizes; }
	public void setLimits(Map<String, Integer> limits){ this.limits = limits; }

	/**
	 * doInit copies name into initName, so the copy shows whether name was already set when doInit
	 * ran. ServicesTest expects "Ada" here, which means injection has to come before this call.
	 */
	public void doInit(){ initName = name; }
}
