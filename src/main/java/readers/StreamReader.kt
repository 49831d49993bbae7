/*
 * A ContainerReader that declares no members of its own.
 */
package readers

import container.ContainerReader

class StreamReader : ContainerReader
