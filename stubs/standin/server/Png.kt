// Stand-in for the SDK's server: draws the plain PNG pictures it serves (the /config backgrounds).
package standin.server

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * Builds an 8-bit RGB PNG in memory: each row is filter byte 0 plus one colour mixed linearly from
 * top to bottom, deflated into a single IDAT chunk between IHDR and IEND, each chunk
 * length-prefixed with a CRC over its type and data.
 */
internal object Png {

    /** A width x height RGB picture shading from [top] to [bottom] (0xRRGGBB). */
    fun gradient(width: Int, height: Int, top: Int, bottom: Int): ByteArray {
        val raw = ByteArrayOutputStream(height * (width * 3 + 1))
        for (y in 0 until height) {
            val t = if (height > 1) y.toFloat() / (height - 1) else 0f
            val r = mix(top shr 16, bottom shr 16, t)
            val g = mix(top shr 8, bottom shr 8, t)
            val b = mix(top, bottom, t)
            raw.write(0) // filter type: none
            repeat(width) { raw.write(r); raw.write(g); raw.write(b) }
        }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 0x0D, 0x0A, 0x1A, 0x0A))
        val header = ByteBuffer.allocate(13).putInt(width).putInt(height)
            .put(8).put(2).put(0).put(0).put(0).array() // 8-bit RGB, no interlace
        chunk(out, "IHDR", header)
        val compressed = ByteArrayOutputStream()
        DeflaterOutputStream(compressed).use { it.write(raw.toByteArray()) }
        chunk(out, "IDAT", compressed.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun mix(a: Int, b: Int, t: Float): Int = ((a and 0xFF) + ((b and 0xFF) - (a and 0xFF)) * t).toInt()

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        out.write(ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(typeBytes)
        out.write(data)
        val crc = CRC32()
        crc.update(typeBytes)
        crc.update(data)
        out.write(ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
    }
}
