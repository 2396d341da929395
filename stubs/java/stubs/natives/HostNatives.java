// Part of the native stand-ins (OpenCVLoader, TelFinder): bytedeco's JavaCPP picks the natives by
// platform and reads "java.vm.name"; the tests and the launcher set it to "Dalvik" (for Retrofit's
// main-thread callbacks), which JavaCPP would take for Android. This pins JavaCPP to the Linux host's
// platform (linux-x86_64 or linux-arm64) unless one is given with -Dorg.bytedeco.javacpp.platform.
package stubs.natives;

public final class HostNatives {
    private HostNatives() {
    }

    public static void pin() {
        if (System.getProperty("org.bytedeco.javacpp.platform") != null
                || !System.getProperty("os.name", "").toLowerCase().startsWith("linux")) {
            return;
        }
        String arch = System.getProperty("os.arch", "").toLowerCase();
        if (arch.equals("amd64") || arch.equals("x86_64") || arch.equals("x86-64")) {
            System.setProperty("org.bytedeco.javacpp.platform", "linux-x86_64");
        } else if (arch.equals("aarch64") || arch.equals("arm64") || arch.equals("armv8")) {
            System.setProperty("org.bytedeco.javacpp.platform", "linux-arm64");
        }
    }
}
