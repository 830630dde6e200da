package unnamed;

import java.util.UUID;

/** A teleport request between two players. */
public final class TeleportRequest {

    public enum RequestType {
        /** The requester wants to teleport to the target. */
        TPA,
        /** The requester wants the target teleported to them. */
        HERE
    }

    private final UUID requesterId;
    private final String requesterName;
    private final UUID targetId;
    private final String targetName;
    private final RequestType type;
    private final long expiresAt;

    public TeleportRequest(UUID requesterId, String requesterName, UUID targetId,
                           String targetName, RequestType type, long expiresAt) {
        this.requesterId = requesterId;
        this.requesterName = requesterName;
        this.targetId = targetId;
        this.targetName = targetName;
        this.type = type;
        this.expiresAt = expiresAt;
    }

    public UUID getRequesterId() {
        return requesterId;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public UUID getTargetId() {
        return targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public RequestType getType() {
        return type;
    }

    /** The player who will physically move when the request is accepted. */
    public UUID getTeleporterId() {
        return type == RequestType.TPA ? requesterId : targetId;
    }

    /** The player whose location the teleporter moves to. */
    public UUID getDestinationId() {
        return type == RequestType.TPA ? targetId : requesterId;
    }

    public long getSecondsRemaining() {
        return Math.max(0L, (expiresAt - System.currentTimeMillis() + 999L) / 1000L);
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
