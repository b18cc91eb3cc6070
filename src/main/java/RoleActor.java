// an actor on the map standing for party member attributes[16]
public final class RoleActor extends Actor {
}
