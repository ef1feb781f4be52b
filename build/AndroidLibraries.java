/*
 * Turns Android library archives into class files and aapt input before compilation. main lists
 * the archives in sorted order and unpacks each into its own folder under android-libraries. It
 * copies the classes from each archive's classes.jar and libs jars into a class folder, and
 * appends the archive's res folder and manifest package to one aapt command. Only after that loop
 * are the extra packages, assets, framework and output added to the command and aapt run.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (generate-sources): unpacks the Android libraries that Maven copied to
 * target/android-libraries (AARs and the pull-to-refresh apklib), puts their classes on the class
 * path (target/classes, or target/test-classes for androidx.test), and runs Debian's aapt once over
 * the app's and the libraries' resources, making R.java and target/resources.ap_.
 * Arguments: the project folder and framework-res.apk.
 */
public class AndroidLibraries {
    /**
     * Takes the first package attribute in a manifest's text; for package="a.b" group 1 is a.b.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path libraries = target.resolve("android-libraries");
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", target.resolve("generated-sources/r").toString(),
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>(List.of("com.galvonex.myaddress"));
        Files.createDirectories(target.resolve("generated-sources/r"));
        Files.createDirectories(target.resolve("classes"));
        Files.createDirectories(target.resolve("test-classes"));
        List<Path> archives;
        // Files.list throws if the folder is missing; sorting fixes the order of the -S folders
        // and packages from run to run.
        try (Stream<Path> files = Files.list(libraries)) {
            archives = files.filter(p -> p.toString().endsWith(".aar") || p.toString().endsWith(".apklib")).sorted().toList();
        }
        for (Path archive : archives) {
            String name = archive.getFileName().toString();
            // Every .apklib unpacks to pulltorefresh; lib.aar unpacks to lib.
            Path unpacked = libraries.resolve(name.endsWith(".apklib") ? "pulltorefresh" : name.replaceAll("\\.aar$", ""));
            unzip(Files.newInputStream(archive), unpacked);
            // A name such as androidx.test.runner.aar sends its classes to test-classes; all other
            // archives go to classes.
            Path classes = target.resolve(name.startsWith("androidx.test") ? "test-classes" : "classes");
            Path jar = unpacked.resolve("classes.jar");
            if (Files.exists(jar)) unzipClasses(jar, classes);
            Path libs = unpacked.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> jars = Files.list(libs)) {
                    for (Path lib : jars.filter(p -> p.toString().endsWith(".jar")).toList()) unzipClasses(lib, classes);
                }
            }
            Path res = unpacked.resolve("res");
            Path manifest = unpacked.resolve("AndroidManifest.xml");
            // A library joins the aapt run only with both a res folder and a manifest carrying a
            // package attribute; its classes are copied either way.
            if (Files.isDirectory(res) && Files.exists(manifest)) {
                Matcher m = PACKAGE.matcher(Files.readString(manifest, StandardCharsets.UTF_8));
                if (m.find()) {
                    command.add("-S");
                    command.add(res.toString());
                    packages.add(m.group(1));
                }
            }
        }
        // With libraries a.b and c.d this becomes the app's package followed by :a.b:c.d.
        command.add("--extra-packages");
        command.add(String.join(":", packages));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }
        command.addAll(List.of("-I", args[1], "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A non-zero exit throws with the whole command in the message; inheritIO has already sent
        // aapt's own output to the console.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + command);
    }

    private static void unzipClasses(Path jar, Path classes) throws IOException {
        unzip(Files.newInputStream(jar), classes);
    }

    private static void unzip(InputStream in, Path into) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves into, such as ../x, are skipped, as is any
                // entry whose name starts with META-INF.
                if (!out.startsWith(into) || e.getName().startsWith("META-INF")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Existing files are replaced, so when two archives hold the same class the
                    // one copied later in sorted order wins.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
