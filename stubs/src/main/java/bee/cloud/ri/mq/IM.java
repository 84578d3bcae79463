// Stand-in for the bee framework's IM, the message service; only its type is used.
package bee.cloud.ri.mq;

public interface IM {
}
