/*
 * A ContainerReader; its flags argument is taken but not stored.
 */
package readers

import container.ContainerReader

class PacketReader(flags: Int) : ContainerReader
