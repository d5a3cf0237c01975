package evdalio.core.ioc;

/**
 * Annotated test bean, built through the adviser named by system property annotation.aopAdviser.
 */
@Deprecated
public class Legacy extends Helper
{
	public Legacy(){}

	public Legacy(String label){ super(label); }
}
