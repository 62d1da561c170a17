package com.solroren.swe.swegamification.gametransportmodule;

public class Version {
    public static Version CURRENT_VERSION = new Version(3, 0, 0, 0);

    public int major;
    public int minor;
    public int build;
    public int revision;

    /* Construct Version(2,0,0,0) from a string "2.0.0.0" */
    public Version(String strVersion) {

        // Null or empty text leaves all four parts at 0, which isEmpty reports as empty. Each part
        // goes through Integer.valueOf, so a non-numeric or empty part, as in "2..1", throws
        // NumberFormatException.
        if (strVersion != null && strVersion.length() > 0) {
            int lastPointIndex;
            lastPointIndex = strVersion.indexOf('.');
            if (lastPointIndex < 0) {
                this.major = Integer.valueOf(strVersion);
                return;
            } else {
                this.major = Integer.valueOf(strVersion.substring(0, lastPointIndex));

                // Parsing resumes one character past each dot; for example, "2.5" sets major 2 and
                // minor 5, then returns with build and revision at 0.
                lastPointIndex = lastPointIndex + 1;

                int nextPointIndex = strVersion.indexOf('.', lastPointIndex);
                if (nextPointIndex < 0) {
                    this.minor = Integer.valueOf(strVersion.substring(lastPointIndex));
                    return;
                } else {
                    this.minor = Integer.valueOf(strVersion.substring(lastPointIndex, nextPointIndex));

                    lastPointIndex = nextPointIndex + 1;
                    nextPointIndex = strVersion.indexOf('.', lastPointIndex);
                    if (nextPointIndex < 0) {
                        this.build = Integer.valueOf(strVersion.substring(lastPointIndex));
                        return;
                    } else {
                        this.build = Integer.valueOf(strVersion.substring(lastPointIndex, nextPointIndex));

                        lastPointIndex = nextPointIndex + 1;
                        nextPointIndex = strVersion.indexOf('.', lastPointIndex);
                        if (nextPointIndex < 0) {
                            this.revision = Integer.valueOf(strVersion.substring(lastPointIndex));
                            return;
                        } else {
                            // A fifth part is not read: for "1.2.3.4.5", revision takes "4" and
                            // the rest is ignored.
                            this.revision = Integer.valueOf(strVersion.substring(lastPointIndex, nextPointIndex));
                        }
                    }
                }
            }
        }
    }

    /**
     * build and revision keep their default value of 0.
     */
    public Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public Version(int major, int minor, int build, int revision) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = revision;
    }

    public boolean isEmpty() {
        return this.major == 0 &&
               this.minor == 0 &&
               this.build == 0 &&
               this.revision == 0;
    }

    public int compareTo(Version otherVersion) {
        int result = this.major - otherVersion.major;
        if (result == 0) {
            result = this.minor - otherVersion.minor;
            if (result == 0) {
                result = this.build - otherVersion.build;
                if (result == 0) {
                    result = this.revision - otherVersion.revision;
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return String.valueOf(this.major) + "." + this.minor + "." + this.build + "." + this.revision;
    }

}
