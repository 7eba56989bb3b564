/*
 * Unpacks every .aar archive in a folder: the jars inside are unpacked into the class folder
 * without their META-INF entries, and each archive's res tree and manifest are copied under
 * target/aar-res/<archive name>. Each copied res folder becomes one more -S source for aapt, and
 * the package names read from those manifests are joined with colons. Only when a third argument
 * is given does it then run aapt, which writes R sources to target/generated-sources/r and the
 * packaged resources to target/resources.ap_; a non-zero exit fails the build.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run by Maven as a single source file: puts the classes of each AAR in a folder
 * into a class folder, and, given framework-res.apk, runs aapt over the app's and the AARs'
 * resources to make R and target/resources.ap_.
 * Usage: java build/Aar.java AAR_FOLDER CLASS_FOLDER [FRAMEWORK_RES_APK]
 */
public class Aar {

    public static void main(String[] args) throws Exception {
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        // listFiles returns null when the folder is missing or unreadable; treating that as no
        // archives lets the build go on.
        if (aars == null) aars = new File[0];
        Path classes = Path.of(args[1]);
        Path resRoot = Path.of("target", "aar-res");
        // The -I slot holds the third argument or an empty placeholder; the command only runs when
        // that argument exists (see the early return below).
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", args.length > 2 ? args[2] : "",
                "-S", "src/main/res"));
        StringBuilder packages = new StringBuilder();
        for (File aar : aars) {
            Path res = resRoot.resolve(aar.getName());
            try (ZipFile zip = new ZipFile(aar)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // classes.jar and every jar under libs/ are unpacked; directories and all
                    // other entries fall through to the resource check.
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            unjarClasses(in, classes);
                        }
                    } else if (!entry.isDirectory() && (name.startsWith("res/") || name.equals("AndroidManifest.xml"))) {
                        // copy takes over this stream and closes it, so no try block is needed
                        // here.
                        copy(zip.getInputStream(entry), res.resolve(name));
                    }
                }
            }
            // Only archives that brought a res folder add a -S source; the manifest is then read
            // as well, and readString throws if the archive had res/ but no AndroidManifest.xml.
            if (Files.isDirectory(res.resolve("res"))) {
                command.add("-S");
                command.add(res.resolve("res").toString());
                String manifest = Files.readString(res.resolve("AndroidManifest.xml"), StandardCharsets.UTF_8);
                Matcher matcher = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                // Manifests "a.b" then "c.d" give "a.b:c.d"; a manifest with no package attribute
                // adds nothing.
                if (matcher.find()) packages.append(packages.length() == 0 ? "" : ":").append(matcher.group(1));
            }
        }
        // Without FRAMEWORK_RES_APK, only the classes are extracted and the resources copied.
        if (args.length < 3) return;
        Files.createDirectories(Path.of("target", "generated-sources", "r"));
        command.addAll(List.of("--extra-packages", packages.toString(),
                "-J", "target/generated-sources/r", "-F", "target/resources.ap_"));
        // inheritIO sends aapt's output to the build log, and waitFor blocks until aapt ends.
        int exit = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (exit != 0) throw new IllegalStateException("aapt failed: " + exit);
    }

    /**
     * Files.copy on a ZipInputStream reads only the current entry; a class with the same path from
     * a later jar replaces the earlier one.
     */
    private static void unjarClasses(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")) {
                Path target = classes.resolve(entry.getName());
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Owns the given stream and closes it after copying, creating any missing parent folders
     * first.
     */
    private static void copy(InputStream in, Path target) throws IOException {
        Files.createDirectories(target.getParent());
        try (InputStream stream = in) {
            Files.copy(stream, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
