/*
 * Exercises varargs: main calls test with different argument shapes, and test forwards the same
 * array to test2, each printing the int and the array.
 */
package bee.cloud.service.test;

public class Test {
	private static void test2(int a,String... strings) {
		System.out.println(a);
		if(strings == null || strings.length == 0) {
			System.out.println(strings);
		}else {
			System.out.println(strings);
		}
		System.out.println(strings);
	}
	
	private static void test(int a,String... strings) {
		test2(a, strings);
		System.out.println(a);
		if(strings == null || strings.length == 0) {
			System.out.println(strings);
		}else {
			System.out.println(strings);
		}
		System.out.println(strings);
	}
	
	public static void main(String[] args) {
		test(12);
		// A bare null is taken as the array itself, so strings is null here rather than an array
		// holding null.
		test(12,null);
		test(12,"asdf");
		test(12,"asdf", "fdsfds");
	}
}
