// Stand-in for the host's ResourceLocationException: written from this mod's calls, not the real host.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
