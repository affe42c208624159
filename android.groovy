// Android steps of the Maven build (run by gmavenplus in the initialize phase):
// 1. puts each AAR's classes.jar on the class path in place of the AAR;
// 2. copies src/main/java, less the files listed in the pom's leftOut property, to target/src-main;
// 3. packages the app's and the AARs' resources with Debian's aapt into target/android/resources.ap_,
//    writes the libraries' R classes, checks that aapt kept the ids of the checked-in app R class,
//    and tells Robolectric where the manifest and the resources are.
import java.nio.file.*
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir.toPath()
def target = Paths.get(project.build.directory)
def android = target.resolve('android')
def aarDir = target.resolve('aars')

def unzip = { File zip, Path dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            if (e.directory || e.name.contains('..')) return
            def out = dest.resolve(e.name)
            Files.createDirectories(out.parent)
            zf.getInputStream(e).withCloseable { Files.copy(it, out, StandardCopyOption.REPLACE_EXISTING) }
        }
    }
}

// 1. AARs: extract, and hand their classes.jar on as a jar.
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.extension = 'jar'
jarHandler.language = 'java'
def aars = []
project.artifacts.findAll { it.type == 'aar' }.sort { it.groupId + ':' + it.artifactId }.each { a ->
    def dest = aarDir.resolve(a.groupId + '.' + a.artifactId)
    if (!Files.exists(dest.resolve('AndroidManifest.xml'))) unzip(a.file, dest)
    def classes = dest.resolve('classes.jar')
    if (!Files.exists(classes)) {
        // An AAR with no code: an empty jar keeps the class path valid.
        new java.util.zip.ZipOutputStream(Files.newOutputStream(classes)).close()
    }
    a.file = classes.toFile()
    a.artifactHandler = jarHandler
    aars << dest
}

// 2. The sources that compile today.
def leftOut = (project.properties['leftOut'] ?: '').split(/\s+/).findAll { it }.collect {
    FileSystems.default.getPathMatcher('glob:' + it)
}
def srcIn = base.resolve('src/main/java')
def srcOut = target.resolve('src-main')
if (Files.exists(srcOut)) srcOut.toFile().deleteDir()
Files.walk(srcIn).filter { Files.isRegularFile(it) }.each { f ->
    def rel = srcIn.relativize(f)
    if (leftOut.any { it.matches(rel) }) return
    def out = srcOut.resolve(rel)
    Files.createDirectories(out.parent)
    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING)
}

// 3. Resources.
def resIn = base.resolve('src/main/res')
def prepared = android.resolve('res')
if (Files.exists(prepared)) prepared.toFile().deleteDir()
def resDirs = [resIn]
def packages = []
aars.each { dest ->
    def manifest = dest.resolve('AndroidManifest.xml').text
    def pkg = (manifest =~ /package="([^"]+)"/)[0][1]
    def rtxt = dest.resolve('R.txt')
    if (Files.exists(rtxt) && rtxt.text.trim()) packages << pkg
    def res = dest.resolve('res')
    if (!Files.isDirectory(res)) return
    def copy = prepared.resolve(dest.fileName.toString())
    Files.walk(res).filter { Files.isRegularFile(it) }.each { f ->
        def out = copy.resolve(res.relativize(f).toString())
        Files.createDirectories(out.parent)
        if (f.parent.fileName.toString().startsWith('values') && f.toString().endsWith('.xml')) {
            // aapt v1 knows neither the <id/> tag nor android:lStar (API 31).
            def xml = f.text.replaceAll(/<id name=/, '<item type="id" name=')
                    .replaceAll(/<item name="android:lStar">[^<]*<\/item>/, '')
                    .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            out.text = xml
        } else {
            Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING)
        }
    }
    resDirs << copy
}

// The checked-in R class keeps its ids: a public.xml for each of its resources that res/ defines.
def rJava = srcIn.resolve('com/evvorio/app/R.java').text
def declared = [:]
def type = null
rJava.eachLine { line ->
    def c = line =~ /class (\w+) \{/
    if (c) type = c[0][1]
    def f = line =~ /int (\w+) = (0x[0-9a-f]+);/
    if (f && type) declared[type + '/' + f[0][1]] = f[0][2]
}
def defined = [:]
if (Files.isDirectory(resIn)) {
    Files.walk(resIn).filter { Files.isRegularFile(it) }.each { f ->
        def dir = f.parent.fileName.toString().split('-')[0]
        if (dir == 'values') {
            def xml = new groovy.xml.XmlSlurper().parse(f.toFile())
            xml.children().each { n ->
                def t = n.name() == 'item' ? n.@type.toString() : n.name()
                defined[t + '/' + n.@name.toString().replace('.', '_')] = n.@name.toString()
            }
        } else {
            def n = f.fileName.toString().replaceAll(/\..*$/, '')
            defined[dir + '/' + n] = n
        }
    }
}
def publicDir = android.resolve('public/values')
Files.createDirectories(publicDir)
def publics = declared.findAll { defined.containsKey(it.key) }.collect { k, id ->
    def t = k.split('/')[0]
    def name = defined[k]
    "    <public type=\"$t\" name=\"$name\" id=\"$id\"/>"
}
publicDir.resolve('public.xml').text = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n${publics.join('\n')}\n</resources>\n"

// The merged manifest: the app's, with the activities of the AARs' and the test manifest.
def activities = []
(aars.collect { it.resolve('AndroidManifest.xml') } + [base.resolve('src/test/AndroidManifest.xml')]).each { m ->
    if (!Files.exists(m)) return
    (m.text =~ /(?s)<activity\b(?:[^>]*\/>|.*?<\/activity>)/).each { activities << it.replace('${applicationId}', 'com.evvorio.app') }
}
def appManifest = base.resolve('src/main/AndroidManifest.xml').text.replace('${applicationId}', 'com.evvorio.app')
def merged = android.resolve('AndroidManifest.xml')
merged.text = appManifest.replace('</application>', activities.join('\n') + '\n    </application>')

def rOut = target.resolve('generated-sources/r')
if (Files.exists(rOut)) rOut.toFile().deleteDir()
Files.createDirectories(rOut)
def apk = android.resolve('resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', merged.toString(),
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', rOut.toString(), '-F', apk.toString(),
           '-S', resIn.toString(), '-S', android.resolve('public').toString()]
resDirs.drop(1).each { cmd += ['-S', it.toString()] }
def assets = base.resolve('src/main/assets')
if (Files.isDirectory(assets)) cmd += ['-A', assets.toString()]
cmd += ['--extra-packages', packages.unique().join(':')]
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def output = proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException('aapt failed:\n' + output)

// Fail if aapt moved an id of the checked-in R class; then compile the checked-in one.
def made = rOut.resolve('com/evvorio/app/R.java')
def madeIds = [:]
type = null
made.text.eachLine { line ->
    def c = line =~ /class (\w+) \{/
    if (c) type = c[0][1]
    def f = line =~ /int (\w+)=(0x[0-9a-f]+);/
    if (f && type) madeIds[type + '/' + f[0][1]] = f[0][2]
}
def moved = declared.findAll { k, id -> madeIds.containsKey(k) && madeIds[k] != id }
if (moved) throw new IllegalStateException('aapt moved ids of R.java: ' + moved.keySet())
Files.delete(made)
project.addCompileSourceRoot(rOut.toString())

// Robolectric reads these from the test class path.
def config = Paths.get(project.build.testOutputDirectory).resolve('com/android/tools/test_config.properties')
Files.createDirectories(config.parent)
config.text = "android_merged_manifest=${merged.toString()}\nandroid_resource_apk=${apk.toString()}\n" +
        "android_custom_package=com.evvorio.app\n"
