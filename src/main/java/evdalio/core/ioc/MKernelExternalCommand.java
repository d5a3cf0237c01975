/*
 * A command run through its single no-argument execute method.
 */
package evdalio.core.ioc;

public interface MKernelExternalCommand
{
	public void execute();
}
