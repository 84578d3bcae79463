// Stand-in for the bee framework's HtmlTool: copies a folder of web scripts, compressing each .js,
// .css and .html file (comments and blank space dropped).
package bee.tool.string;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class HtmlTool {

    private final Path from;
    private final Path to;

    private HtmlTool(File from, File to) {
        this.from = from.toPath();
        this.to = to.toPath();
    }

    public static HtmlTool instace(File from, File to) {
        return new HtmlTool(from, to);
    }

    /** Compresses the files the filter accepts, every file for null. */
    public void compress(FileFilter filter) {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                if (filter != null && !filter.accept(file.toFile())) continue;
                Path target = to.resolve(from.relativize(file));
                Files.createDirectories(target.getParent());
                if (file.toString().matches(".*\\.(js|css|html)")) Files.writeString(target, shrink(Files.readString(file)));
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String shrink(String text) {
        text = text.replaceAll("(?s)/\\*.*?\\*/|<!--.*?-->", "");
        return text.lines().map(String::strip).filter(l -> !l.isEmpty() && !l.startsWith("//")).collect(Collectors.joining("\n"));
    }
}
