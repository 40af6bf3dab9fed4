/*
 * Groups permission name strings as compile-time constants inside the nested permission class.
 */
package wei.mark.standout;

final public class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.jalbetor.permission.C2D_MESSAGE";

		public static final String WRITE_JALBETOR = "com.jalbetor.permission.WRITE_JALBETOR";

	}
}
