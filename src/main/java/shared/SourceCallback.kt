/*
 * A SequenceLoader that adds no members of its own.
 */
package shared

import loader.SequenceLoader

interface SourceCallback : SequenceLoader
