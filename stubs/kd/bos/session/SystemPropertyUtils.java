/*
 * Stand-in for the tenant configuration store: a tenant's property is read from the JVM system
 * properties, as -D<key>.<tenantId>=value, or -D<key>=value for every tenant.
 */
package kd.bos.session;

public class SystemPropertyUtils {
	
	/**
	 * System property key.tenantId, or key when that is unset, or null.
	 */
	public static String getProptyByTenant(String key, String tenantId) {
		String value = System.getProperty(key + "." + tenantId);
		return value != null ? value : System.getProperty(key);
	}
	
}
