// The Android part of the Maven build, run by exec-maven-plugin as a single-file program:
// unpacks each AAR's classes into target/classes, compiles the resources of the AARs and of the
// app with Debian's aapt2, links them into one resource APK with the app's R (final ids), writes
// each library's R with the linked values, and tells Robolectric where the app's files are.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Each run takes the project base directory and the build output directory, and stamp files keep
 * AAR unpacking and class extraction to once per AAR name across runs. App resources are compiled
 * and everything is linked again on every run.
 */
public class AndroidBuild {
    /**
     * Passed to link with -I, so references to framework resources resolve against this APK
     * without being packaged into the output.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] must contain src/main, and args[1] must already hold an aars folder of .aar
        // files, or Files.list fails.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path work = target.resolve("android"), classes = target.resolve("classes");
        Files.createDirectories(work);
        Files.createDirectories(classes);
        List<Path> resZips = new ArrayList<>();
        Map<String, Path> libSymbols = new TreeMap<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorting makes the order of the -R arguments below the same on every run, and the
            // app's own zip is added last of all.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replace(".aar", "");
            Path dir = work.resolve(name);
            // The stamp is created only after unzip and compile return, so a failed step leaves no
            // stamp and the AAR is processed again next time.
            Path stamp = dir.resolve(".done");
            if (!Files.exists(stamp)) {
                unzip(aar, dir);
                Path res = dir.resolve("res");
                if (Files.isDirectory(res) && hasFiles(res)) {
                    // An absent res folder, or one with only empty folders, yields no res.zip,
                    // which the check after this block then passes over.
                    run("aapt2", "compile", "--dir", res.toString(), "-o", dir.resolve("res.zip").toString());
                }
                Files.createFile(stamp);
            }
            // This second marker lives inside classes itself, so if that directory is wiped the
            // jars are extracted again even though the .done stamp remains.
            if (!Files.exists(classes.resolve(".aar-" + name))) {
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                for (Path jar : jars) unzip(jar, classes);
                Files.createFile(classes.resolve(".aar-" + name));
            }
            if (Files.exists(dir.resolve("res.zip"))) resZips.add(dir.resolve("res.zip"));
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // A library without a package attribute or with an empty R.txt gets no R class. Two
            // AARs with the same package keep only the R.txt of the later one in sorted order.
            if (pkg != null && Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0) {
                libSymbols.put(pkg, dir.resolve("R.txt"));
            }
        }
        Path appRes = work.resolve("app-res.zip");
        Files.deleteIfExists(appRes);
        // The old zip is deleted and recompiled each run, so edits to app resources always reach
        // the link.
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appRes.toString());
        resZips.add(appRes);

        Path gen = target.resolve("generated-sources/r");
        Path apk = work.resolve("resources.ap_"), symbols = work.resolve("R.txt");
        // --java writes the app's R with final ids into gen, and --output-text-symbols writes
        // every linked symbol in R.txt form for the library R classes written below.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-o", apk.toString(), "-I", FRAMEWORK,
                "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(), "--auto-add-overlay",
                "--java", gen.toString(), "--output-text-symbols", symbols.toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) link.addAll(List.of("-A", assets.toString()));
        for (Path zip : resZips) {
            link.add("-R");
            link.add(zip.toString());
        }
        run(link.toArray(new String[0]));

        Map<String, String> values = new HashMap<>();
        // A line such as "int string app_name 0x7f010000" maps "string app_name" to "0x7f010000".
        // The split limit of 4 keeps a styleable's whole "{ ... }" list as one value.
        for (String line : Files.readAllLines(symbols)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) values.put(p[1] + " " + p[2], p[3]);
        }
        String appPkg = manifestPackage(base.resolve("src/main/AndroidManifest.xml"));
        for (Map.Entry<String, Path> lib : libSymbols.entrySet()) {
            // The app package already got its R from --java, and a second one would clash with it.
            if (lib.getKey().equals(appPkg)) continue;
            writeLibraryR(lib.getKey(), lib.getValue(), values, gen);
        }

        // These keys tell the tests where the manifest and the linked APK are and which package
        // holds R.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + apk.toAbsolutePath() + "\nandroid_custom_package=" + appPkg + "\n");
    }

    // A library's R: its own names, with the values the link gave them.
    static void writeLibraryR(String pkg, Path rTxt, Map<String, String> values, Path gen) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = line.split(" ", 4);
            // The first token is the Java type, int or int[].
            if (p.length < 3) continue;
            String key = p[1] + " " + p[2];
            String value = values.get(key);
            // Names absent from the linked table are dropped, so the class holds only resources
            // that made it into the link.
            if (value == null) continue;
            types.computeIfAbsent(p[1], t -> new StringBuilder())
                    .append("    public static ").append(p[0].equals("int[]") ? "int[] " : "int ").append(p[2])
                    .append(" = ").append(p[0].equals("int[]") ? value.replace("{", "new int[] {") : value).append(";\n");
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            out.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        out.append("}\n");
        // For package a.b the file is gen/a/b/R.java.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out);
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // The first package="..." anywhere in the text wins, and the XML is not parsed.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Module descriptors are skipped so none lands in the flat classes directory.
                if (e.isDirectory() || e.getName().endsWith("module-info.class")) continue;
                Path out = into.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside the target directory are skipped.
                if (!out.startsWith(into)) continue;
                Files.createDirectories(out.getParent());
                // A later jar overwrites a class of the same name written by an earlier one.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).inheritIO().start();
        // Tool output goes to this process's console, and a nonzero exit stops the build, naming
        // the full command.
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", command));
    }
}
