/*
 * Prepares the Android side of the build. Each AAR is exploded once: its jars are unpacked into
 * the main or test class output and its values resources are rewritten. Main AARs with resources
 * then join the app's own resource folders in one aapt run. That run writes R sources for the app
 * and each extra package, plus a resource apk. Those R sources can only be patched after the run,
 * and the last step writes the properties file that tells Robolectric where the results are.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The part of an Android build that Maven has no plugin for: puts the classes of the AARs that
 * maven-dependency-plugin copied to target/aar on the class path, makes R with Debian's aapt from
 * src/main/res, the stand-ins' stubs/res, the manifest and the AARs' resources, and points
 * Robolectric at the result.
 * Run by the pom as {@code java build/AndroidBuild.java <project dir>}.
 */
public class AndroidBuild {

    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final int L_STAR = 0x01010647;

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path exploded = target.resolve("aar/exploded");

        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // aar/test lists every AAR the tests use, and one also named in aar/main counts as main. A
        // missing folder gives an empty list.
        List<String> mainAars = names(target.resolve("aar/main"));
        for (String aar : names(target.resolve("aar/test"))) {
            boolean main = mainAars.contains(aar);
            Path dir = exploded.resolve(aar);
            // An existing exploded folder means the AAR was already handled, so unpacking, class
            // copying and fixValues run once per clean target.
            if (!Files.isDirectory(dir)) {
                unzip(Files.newInputStream(target.resolve("aar/test").resolve(aar)), dir);
                Path classes = target.resolve(main ? "classes" : "test-classes");
                // This takes classes.jar plus every file in libs; the regular-file filter drops a
                // missing classes.jar.
                try (Stream<Path> jars = Stream.concat(Stream.of(dir.resolve("classes.jar")),
                        list(dir.resolve("libs")).stream())) {
                    for (Path jar : jars.filter(Files::isRegularFile).collect(Collectors.toList())) {
                        unzip(Files.newInputStream(jar), classes);
                    }
                }
                fixValues(dir.resolve("res"));
            }
            // Test-only AARs and AARs whose res folder is missing or empty give aapt nothing.
            if (!main || list(dir.resolve("res")).isEmpty()) continue;
            resDirs.add(dir.resolve("res"));
            Path rTxt = dir.resolve("R.txt");
            String pkg = manifestPackage(Files.readString(dir.resolve("AndroidManifest.xml")));
            // androidx.cardview's R is checked in with the sources.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0 && !pkg.equals("androidx.cardview")) {
                // Only AARs that ship a non-empty R.txt get their own R class through
                // --extra-packages; the others still give their resources.
                packages.add(pkg);
            }
        }

        // This is added outside the loop, so aapt writes this package's R in every build.
        packages.add("com.vanniktech.emoji.twitter");
        Path generated = target.resolve("generated-sources/r");
        Files.createDirectories(generated);
        // aapt gives earlier -S folders precedence, so the app's res wins over the stub res and
        // both win over the AARs', which follow in sorted name order; --auto-add-overlay lets
        // later folders add resources the earlier ones lack.
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-S", base.resolve("src/main/res").toString(),
                "-S", base.resolve("stubs/res").toString()));
        for (Path res : resDirs) {
            aapt.add("-S");
            aapt.add(res.toString());
        }
        // aapt writes an R.java for each colon-separated package, all with the app's ids, and -F
        // writes the apk that the properties below name.
        aapt.addAll(Arrays.asList("--extra-packages", String.join(":", packages),
                "-J", generated.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        // A non-zero exit stops the build before any R is patched or Robolectric is configured.
        if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");

        try (Stream<Path> files = Files.walk(generated)) {
            for (Path r : files.filter(p -> p.endsWith("R.java")).collect(Collectors.toList())) {
                addLStar(r);
            }
        }

        // Robolectric reads this file from the test class path; its keys give the manifest, the
        // apk from -F and the package of the R the tests use.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                        + "android_custom_package=group.bost.dietogether\n");
    }

    static List<String> names(Path dir) throws IOException {
        return list(dir).stream().map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder counts as empty, so callers can probe optional folders such as libs or
        // res.
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.collect(Collectors.toList());
        }
    }

    static void unzip(InputStream in, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path lands outside to are skipped, as are directory
                // entries; each file's folders are made from its parent instead.
                if (!out.startsWith(to) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(String manifest) {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        if (!m.find()) throw new IllegalStateException("no package in manifest");
        return m.group(1);
    }

    /**
     * aapt v1 knows neither the {@code <id name="x"/>} shorthand nor android:lStar (API 31, newer
     * than Debian's framework-res): the first is written out long, the second's line dropped, and
     * addLStar puts the attribute back into R.
     */
    static void fixValues(Path res) throws IOException {
        for (Path dir : list(res)) {
            if (!dir.getFileName().toString().startsWith("values")) continue;
            for (Path xml : list(dir)) {
                String text = Files.readString(xml, StandardCharsets.UTF_8);
                // For example, <id name="x" /> becomes <item name="x" type="id"/>, and each whole
                // line that mentions android:lStar is removed together with its line break.
                String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>")
                        .replaceAll("(?m)^.*android:lStar.*\\R", "");
                if (!fixed.equals(text)) Files.writeString(xml, fixed, StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Gives the ColorStateListItem styleable android:lStar, as a build against API 31 or newer
     * would: the id goes into the array in id order, the other indices follow it.
     */
    static void addLStar(Path r) throws IOException {
        String text = Files.readString(r);
        Matcher array = Pattern.compile("int\\[\\] ColorStateListItem = \\{([^}]*)\\}").matcher(text);
        if (!array.find()) return;
        List<Integer> old = new ArrayList<>();
        for (String v : array.group(1).split(",")) {
            // old keeps aapt's order so that each old index can be mapped back to its id below;
            // blanks from an empty array are skipped.
            if (!v.isBlank()) old.add(Integer.decode(v.trim()));
        }
        // Ids compare as unsigned values, so an id with the top bit set sorts last rather than
        // first.
        TreeSet<Integer> ids = new TreeSet<>((a, b) -> Long.compare(a & 0xffffffffL, b & 0xffffffffL));
        ids.addAll(old);
        ids.add(L_STAR);
        List<Integer> sorted = new ArrayList<>(ids);
        // For example, old [0x0101031f, 0x7f030001] becomes 0x0101031f, 0x01010647, 0x7f030001.
        String values = sorted.stream().map(i -> String.format("0x%08x", i)).collect(Collectors.joining(", "));
        StringBuilder out = new StringBuilder(text.substring(0, array.start(1)))
                .append(' ').append(values).append(' ');
        Matcher index = Pattern.compile("int ColorStateListItem_(\\w+) = (\\d+);")
                .matcher(text.substring(array.end(1)));
        StringBuffer rest = new StringBuffer();
        while (index.find()) {
            // An old index is mapped to its id and then to that id's new place: in the example,
            // index 1 held 0x7f030001, which now sits at 2.
            int moved = sorted.indexOf(old.get(Integer.parseInt(index.group(2))));
            index.appendReplacement(rest, "int ColorStateListItem_" + index.group(1) + " = " + moved + ";");
        }
        index.appendTail(rest);
        // Inserts the android_lStar index before the first index field, copying that field's
        // newline, indent and modifiers; in the example its value is 1.
        out.append(rest.toString().replaceFirst("(\\n\\s*)(public static (final )?int ColorStateListItem_)",
                "$1$2android_lStar = " + sorted.indexOf(L_STAR) + ";$1$2"));
        Files.writeString(r, out.toString());
    }
}
