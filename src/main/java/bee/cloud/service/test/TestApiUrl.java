/*
 * Prints whether each sample URL matches a regex for paths containing $api.
 */
package bee.cloud.service.test;

public class TestApiUrl {
	public static void main(String[] args) {
		// The escaped dollar matches literally, and since matches needs the whole URL to fit, all
		// three samples print true.
		String regex = "/(.*)/?\\$api(.*)?";
		String url = "/manager/$api/index.shtml";
		System.out.println(url.matches(regex));
		
		url = "/manager/$api";
		System.out.println(url.matches(regex));
		
		url = "/$api/index.shtml";
		System.out.println(url.matches(regex));
		
	}
}
