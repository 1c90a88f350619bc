/*
 * Runs the whole resource step in one pass of main, which skips the work when resources.ap_ is
 * newer than every input and otherwise rebuilds everything. Each step leaves files in the work
 * directory for later steps to read: extracted AAR res, framework-extra.apk, the merged R.txt and
 * aapt's R.java tree. fixXml rewrites each AAR XML before aapt sees it. run starts aapt and turns
 * a non-zero exit into an exception. list returns paths in sorted order, so AARs, jars and
 * resource directories are handled in the same order on every run.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android resource step for a Maven build without the Android SDK. JDK only; exec-maven-plugin runs it
 * as "java tools/AndroidResources.java --key value ..." in generate-sources.
 *  0. classes.jar of every *.aar under --test-aars -> --test-classes;
 *  1. unpack every *.aar under --aars: classes.jar + libs/*.jar -> --classes, res/ -> WORK/aar-res/NAME/res,
 *     rewriting the aapt2-only constructs Debian's aapt (v1) cannot read;
 *  2. build WORK/framework-extra.apk (aapt -x: package "android", id 0x01) with the android attr/color ids
 *     missing from Debian's framework-res.apk (API 29), e.g. android:lStar, ids from android.R of android-all;
 *  3. aapt package: app res (highest priority) + all AAR res + --assets -> WORK/resources.ap_ (for Robolectric) + WORK/R.txt;
 *     the R.java that aapt writes for the app package and the --extra-packages (the project's own libraries) goes to --gen;
 *  4. write one R.java per AAR package into --gen, with the fields of the AAR's R.txt and the final ids.
 */
public class AndroidResources {
  /**
   * The body must contain no child element, since it stops at the first "<".
   */
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  /**
   * Group 1 keeps the leading whitespace and every attribute. For example, <id name="x"/> becomes
   * <item type="id" name="x"/>.
   */
  static final Pattern ID_TAG = Pattern.compile("<id(\\s[^>]*?)/>");
  /**
   * Only values ending in "%" match. For example, <dimen name="a">50%</dimen> becomes <item
   * name="a" type="dimen">50%</item>.
   */
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>");
  /**
   * The two alternatives cover both attribute orders, so exactly one group is set per match. The
   * match ends at the name, so the rest of the tag is kept.
   */
  static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile(
      "<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")|<attr\\s+(name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"");
  // harmless: framework-extra.apk is a second package with id 0x01, aapt v1 warns when resolving its ids
  static final Pattern AAPT_NOISE = Pattern.compile(".*(max res \\d+, skipping|entry count inconsistent|is beyond type entryCount"
      + "|is larger than entry count|Package not found for resource #01).*");

  public static void main(String[] argv) throws Exception {
    Map<String, String> o = new HashMap<>();
    // Arguments are read as "--key value" pairs. A trailing unpaired argument is ignored, and a
    // repeated key keeps its last value.
    for (int i = 0; i + 1 < argv.length; i += 2) o.put(argv[i].replaceFirst("^--", ""), argv[i + 1]);
    String aapt = o.getOrDefault("aapt", "aapt");
    Path framework = Paths.get(o.get("framework")), androidJar = Paths.get(o.get("android-jar"));
    Path manifest = Paths.get(o.get("manifest")), appRes = Paths.get(o.get("res"));
    Path aarDir = Paths.get(o.get("aars")), classesOut = Paths.get(o.get("classes"));
    Path work = Paths.get(o.get("work")), gen = Paths.get(o.get("gen"));
    Path apk = work.resolve("resources.ap_");

    // test-scope AARs (androidx.test:monitor from Robolectric): classes only
    if (o.containsKey("test-aars") && Files.isDirectory(Paths.get(o.get("test-aars")))) {
      // This runs before the up-to-date check and is not one of its inputs, so test AARs are
      // extracted on every build.
      for (Path aar : list(Paths.get(o.get("test-aars")), p -> p.toString().endsWith(".aar"))) {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
          for (ZipEntry e : Collections.list(zip.entries()))
            if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar"))
              unjar(zip.getInputStream(e), Paths.get(o.get("test-classes")));
        }
      }
    }

    List<Path> aars = list(aarDir, p -> p.toString().endsWith(".aar"));
    List<Path> inputs = new ArrayList<>(aars);
    inputs.addAll(list(appRes, Files::isRegularFile));
    Path assets = o.containsKey("assets") ? Paths.get(o.get("assets")) : null;
    if (assets != null && Files.isDirectory(assets)) inputs.addAll(list(assets, Files::isRegularFile));
    inputs.add(manifest);
    long newest = 0;
    for (Path p : inputs) newest = Math.max(newest, Files.getLastModifiedTime(p).toMillis());
    // The build is skipped only when the archive is strictly newer than every AAR, app resource,
    // asset and the manifest. Because resources.ap_ is moved into place last, a run that failed
    // partway leaves no fresh archive, and the next run redoes everything.
    if (Files.exists(apk) && Files.getLastModifiedTime(apk).toMillis() > newest
        && Files.isDirectory(gen) && Files.isDirectory(classesOut.resolve("androidx"))) {
      System.out.println("[android-resources] up to date");
      return;
    }

    // 1. unpack AARs
    List<String> resDirs = new ArrayList<>();
    // A TreeMap writes R classes in package-name order. Two AARs declaring the same package pool
    // their R.txt lines into one class.
    Map<String, List<String>> rTxtByPackage = new TreeMap<>();
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path res = work.resolve("aar-res").resolve(name);
      deleteTree(res);
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        // A first pass gathers the macro definitions of every values XML in the AAR, so a
        // reference in any file can be resolved. A later definition with the same name overwrites
        // an earlier one.
        Map<String, String> macros = new HashMap<>();
        for (ZipEntry e : Collections.list(zip.entries())) {
          if (e.getName().matches("res/values[^/]*/[^/]+\\.xml")) {
            Matcher m = MACRO.matcher(read(zip, e));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
          }
        }
        String pkg = null;
        List<String> rTxt = List.of();
        for (ZipEntry e : Collections.list(zip.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          // All AARs unpack into the same classes directory, so a class in a later AAR (by sorted
          // path) overwrites a same-named one from an earlier AAR.
          if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar")) {
            unjar(zip.getInputStream(e), classesOut);
          } else if (n.equals("AndroidManifest.xml")) {
            // The first package attribute found in the manifest is used.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, e));
            if (m.find()) pkg = m.group(1);
          } else if (n.equals("R.txt")) {
            rTxt = read(zip, e).lines().filter(l -> !l.isBlank()).collect(Collectors.toList());
          } else if (n.startsWith("res/")) {
            Path out = res.resolve(n);
            Files.createDirectories(out.getParent());
            if (n.endsWith(".xml")) {
              String xml = fixXml(read(zip, e), macros);
              // aapt2 accepts "@id/x" before the "@+id/x" that declares it; aapt v1 does not
              if (!n.startsWith("res/values")) xml = xml.replace("\"@id/", "\"@+id/");
              Files.writeString(out, xml, StandardCharsets.UTF_8);
            } else {
              try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out); }
            }
          }
        }
        // Only AARs that actually ship resources become a -S input to aapt.
        if (Files.isDirectory(res.resolve("res"))) resDirs.add(res.resolve("res").toString());
        // An AAR that lacks a package or an R.txt gets no generated R class.
        if (pkg != null && !rTxt.isEmpty()) rTxtByPackage.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(rTxt);
      }
    }

    // 2. framework attrs/colors newer than framework-res.apk (e.g. android:lStar, @android:color/system_*)
    Set<String> known = new HashSet<>();
    // From a line such as "spec resource 0x01010000 android:attr/theme: ...", this captures
    // "attr/theme", the same type/name key tested below.
    Matcher dm = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+/\\S+):")
        .matcher(run(List.of(aapt, "dump", "resources", framework.toString()), true));
    while (dm.find()) known.add(dm.group(1));
    StringBuilder extra = new StringBuilder("<resources>\n");
    int extraCount = 0;
    // The null parent means android.R is loaded only from the given jar, never from the tool's own
    // classpath.
    try (URLClassLoader cl = new URLClassLoader(new URL[] {androidJar.toUri().toURL()}, null)) {
      for (String type : List.of("attr", "color")) {
        java.lang.reflect.Field[] fields = cl.loadClass("android.R$" + type).getFields();
        Map<Integer, Long> prefixes = new HashMap<>();
        // Ids are counted by their upper 16 bits (package and type byte). For example, every
        // regular attr id shares 0x0101.
        for (java.lang.reflect.Field f : fields) prefixes.merge(f.getInt(null) >>> 16, 1L, Long::sum);
        // The most frequent prefix is taken as the regular type. Collections.max throws if the
        // class has no fields.
        int prefix = Collections.max(prefixes.entrySet(), Map.Entry.comparingByValue()).getKey();
        for (java.lang.reflect.Field f : fields) {
          int id = f.getInt(null);
          // skip staged ids (0x01b7xxxx in API 35): aapt v1 needs one type byte per type
          if (known.contains(type + "/" + f.getName()) || id >>> 16 != prefix) continue;
          // Only the id is needed, so an attr gets no format and a color gets a transparent
          // placeholder value.
          String def = type.equals("attr") ? "<attr name=\"%s\"/>" : "<color name=\"%s\">#00000000</color>";
          // Each entry is a definition followed by a public declaration that pins it to the exact
          // android.R id, written as eight hex digits.
          extra.append(String.format("  " + def + "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n",
              f.getName(), type, f.getName(), id));
          extraCount++;
        }
      }
    }
    Path fx = work.resolve("framework-extra");
    deleteTree(fx);
    Files.createDirectories(fx.resolve("res/values"));
    // Packaging as "android" with -x gives the package id 0x01, so the added ids line up with the
    // real framework's.
    Files.writeString(fx.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
    Files.writeString(fx.resolve("res/values/public.xml"), extra.append("</resources>\n").toString());
    Path fxApk = work.resolve("framework-extra.apk");
    run(List.of(aapt, "package", "-f", "-x", "-M", fx.resolve("AndroidManifest.xml").toString(),
        "-S", fx.resolve("res").toString(), "-F", fxApk.toString()), false);

    // 3. aapt
    Path aaptR = work.resolve("aapt-r");
    deleteTree(aaptR);
    Files.createDirectories(aaptR);
    // -m writes R.java under package subdirectories of -J. --auto-add-overlay lets later -S
    // directories add new resources. The app's res comes first, so it wins on conflicts.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--min-sdk-version", o.get("min-sdk"), "-M", manifest.toString(), "-I", framework.toString(), "-I", fxApk.toString(),
        "-S", appRes.toString()));
    for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
    if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    if (o.containsKey("extra-packages")) cmd.addAll(List.of("--extra-packages", o.get("extra-packages")));
    if (o.containsKey("max-res-version")) cmd.addAll(List.of("--max-res-version", o.get("max-res-version")));
    // Writing to resources.ap_.tmp keeps a failed run from leaving an archive that the timestamp
    // check would treat as current.
    cmd.addAll(List.of("-J", aaptR.toString(), "--output-text-symbols", work.toString(), "-F", apk + ".tmp"));
    System.out.println("[android-resources] " + aars.size() + " AARs, " + resDirs.size() + " with res, "
        + extraCount + " framework attrs+colors added; aapt: " + String.join(" ", cmd));
    run(cmd, false);

    // 4. library R classes
    Map<String, String> merged = new HashMap<>();
    // A line "int attr foo 0x7f010001" maps "attr foo" to "0x7f010001". A styleable line maps to
    // its "{ ... }" array text. Lines with fewer than four fields are ignored.
    for (String l : Files.readAllLines(work.resolve("R.txt"))) {
      String[] t = l.split(" ", 4);
      if (t.length == 4) merged.put(t[1] + " " + t[2], t[3]);
    }
    // gen is emptied, then refilled with aapt's R.java files at their package-relative paths.
    deleteTree(gen);
    for (Path r : list(aaptR, p -> p.toString().endsWith("R.java"))) {
      Path out = gen.resolve(aaptR.relativize(r));
      Files.createDirectories(out.getParent());
      Files.copy(r, out);
    }
    int missing = 0;
    // Each library symbol takes its final value from aapt's merged table. The write at the end of
    // this loop replaces any R.java that aapt already produced for the same package.
    for (Map.Entry<String, List<String>> e : rTxtByPackage.entrySet()) {
      Map<String, Map<String, String>> byType = new TreeMap<>();
      for (String l : e.getValue()) {
        String[] t = l.split(" ", 4);  // int[] styleable ActionBar { ... } | int attr foo 0x7f...
        String v = merged.get(t[1] + " " + t[2]);
        // A symbol missing from the merged table becomes 0, or an empty array for int[], so the
        // class still compiles.
        if (v == null) { missing++; v = t[0].equals("int") ? "0" : "{ }"; }
        // Sorted maps give stable output ordering. A symbol listed twice, for example by two AARs
        // sharing a package, ends up as a single field.
        byType.computeIfAbsent(t[1], k -> new TreeMap<>()).put(t[2], t[0] + " " + t[2] + " = " + v);
      }
      StringBuilder java = new StringBuilder("package " + e.getKey() + ";\n\n// generated by tools/AndroidResources.java\npublic final class R {\n");
      for (Map.Entry<String, Map<String, String>> t : byType.entrySet()) {
        java.append("  public static final class ").append(t.getKey()).append(" {\n");
        for (String f : t.getValue().values()) java.append("    public static final ").append(f).append(";\n");
        java.append("  }\n");
      }
      Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, java.append("}\n").toString());
    }
    // The rename happens only after every step has succeeded.
    Files.move(Paths.get(apk + ".tmp"), apk, StandardCopyOption.REPLACE_EXISTING);
    System.out.println("[android-resources] R classes for " + rTxtByPackage.size() + " library packages"
        + (missing > 0 ? " (" + missing + " R.txt symbols not in the merged table, set to 0)" : ""));
  }

  static String fixXml(String s, Map<String, String> macros) {
    if (s.contains("<macro")) s = MACRO.matcher(s).replaceAll("");  // aapt2-only: inline @macro/x references
    if (s.contains("@macro/")) {
      Matcher m = MACRO_REF.matcher(s);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        String v = macros.get(m.group(1));
        if (v == null) throw new IllegalStateException("unknown macro " + m.group(1));
        m.appendReplacement(sb, Matcher.quoteReplacement(v));
      }
      s = m.appendTail(sb).toString();
    }
    if (s.contains("%</dimen>"))  // aapt2-only: fraction in <dimen>
      s = FRACTION_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
    if (s.contains("<id "))  // aapt2-only: <id name="x"/>
      s = ID_TAG.matcher(s).replaceAll("<item type=\"id\"$1/>");
    // For example, <attr name="android:textSize" format="dimension"/> becomes <attr
    // name="android:textSize"/>.
    if (s.contains("name=\"android:")) {  // format on a framework attr in a styleable: "already defined"
      Matcher m = ANDROID_ATTR_FORMAT.matcher(s);
      StringBuilder sb = new StringBuilder();
      while (m.find()) m.appendReplacement(sb, "<attr " + (m.group(1) != null ? m.group(1) : m.group(2)));
      s = m.appendTail(sb).toString();
    }
    return s;
  }

  /**
   * stderr is merged into stdout. With capture, every line is returned. Otherwise, non-blank lines
   * that are not known aapt noise are printed, and an empty string is returned. Output is read to
   * the end before waitFor, so the child cannot stall on a full pipe.
   */
  static String run(List<String> cmd, boolean capture) throws IOException, InterruptedException {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    StringBuilder out = new StringBuilder();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
      for (String l; (l = r.readLine()) != null; ) {
        if (capture) out.append(l).append('\n');
        else if (!AAPT_NOISE.matcher(l).matches() && !l.isBlank()) System.out.println(l);
      }
    }
    int rc = p.waitFor();
    if (rc != 0) throw new IllegalStateException("exit " + rc + ": " + String.join(" ", cmd));
    return out.toString();
  }

  /**
   * Files.walk is recursive and includes dir itself, so each filter must exclude it when needed.
   */
  static List<Path> list(Path dir, java.util.function.Predicate<Path> f) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) { return s.filter(f).sorted().collect(Collectors.toList()); }
  }

  static String read(ZipFile zip, ZipEntry e) throws IOException {
    try (InputStream in = zip.getInputStream(e)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
  }

  /**
   * META-INF/MANIFEST.MF is skipped, so one jar's manifest does not overwrite another's. Entries
   * that resolve outside out after normalization are dropped. Existing files are replaced.
   */
  static void unjar(InputStream jar, Path out) throws IOException {
    ZipInputStream z = new ZipInputStream(jar);
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
      Path f = out.resolve(e.getName()).normalize();
      if (!f.startsWith(out.normalize())) continue;
      Files.createDirectories(f.getParent());
      Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse path order puts children before their parent, so each directory is already empty
    // when it is deleted.
    for (Path x : list(p, q -> true).stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
  }
}
