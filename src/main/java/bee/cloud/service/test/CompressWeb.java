/*
 * Compresses the web resources under the source folder into a separate output web folder with
 * HtmlTool, then prints a completion message.
 */
package bee.cloud.service.test;

import bee.tool.string.HtmlTool;

import java.io.File;

public class CompressWeb {

	public static void main(String[] args) {
		String from = null;
		String to = null;
		// 压缩业务脚本
        from = "E:\\workspace\\bee.cloud.service.springboot-3.0\\src\\main\\resources\\web" ;
        to = "E:\\workspace\\bee.cloud.service.springboot-3.0\\web" ;
		// Both folders are fixed absolute Windows paths, so this only runs against that workspace
		// layout.
		HtmlTool tool = HtmlTool.instace(new File(from), new File(to));
		tool.compress(null);
		System.out.println("业务脚本压缩完成！");
		
	}
}
