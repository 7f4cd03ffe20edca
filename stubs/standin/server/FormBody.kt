// Stand-in for the SDK's server: reads the bodies xUtils posts, url-encoded forms and
// multipart/form-data (text fields and file parts).
package standin.server

import java.net.URLDecoder

/**
 * Turns a request body into text fields and file parts: a multipart content type is split at its
 * boundary, and any other type is read as a UTF-8 url-encoded form. In a multipart body, a part
 * with a filename becomes an UploadedFile, and a part with no name is dropped. A name that repeats
 * keeps only its last value. A bad percent escape makes URLDecoder throw IllegalArgumentException.
 */
internal class FormBody(val fields: Map<String, String>, val files: Map<String, UploadedFile>) {

    companion object {
        fun parse(contentType: String?, body: ByteArray): FormBody {
            val type = contentType.orEmpty()
            return if (type.startsWith("multipart/", ignoreCase = true)) {
                multipart(boundaryOf(type) ?: throw ApiError.fail("multipart without boundary"), body)
            } else {
                FormBody(urlEncoded(String(body, Charsets.UTF_8)), emptyMap())
            }
        }

        fun urlEncoded(text: String): Map<String, String> =
            text.split('&').filter { it.isNotEmpty() }.associate { pair ->
                val i = pair.indexOf('=')
                val name = if (i < 0) pair else pair.substring(0, i)
                val value = if (i < 0) "" else pair.substring(i + 1)
                URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }

        private fun boundaryOf(contentType: String): String? =
            contentType.split(';').map { it.trim() }.firstOrNull { it.startsWith("boundary=", ignoreCase = true) }
                ?.substring("boundary=".length)?.trim('"')

        private fun multipart(boundary: String, body: ByteArray): FormBody {
            val fields = LinkedHashMap<String, String>()
            val files = LinkedHashMap<String, UploadedFile>()
            // Parts sit between "\r\n--boundary" delimiters; the first delimiter has no leading CRLF.
            val data = "\r\n".toByteArray() + body
            val delimiter = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
            var start = indexOf(data, delimiter, 0)
            while (start >= 0) {
                val afterDelimiter = start + delimiter.size
                if (afterDelimiter + 2 > data.size || (data[afterDelimiter] == '-'.code.toByte() && data[afterDelimiter + 1] == '-'.code.toByte())) break
                val partStart = afterDelimiter + 2 // skip CRLF
                val next = indexOf(data, delimiter, partStart)
                if (next < 0) break
                val headerEnd = indexOf(data, "\r\n\r\n".toByteArray(), partStart)
                if (headerEnd in partStart until next) {
                    val headers = String(data, partStart, headerEnd - partStart, Charsets.UTF_8).split("\r\n")
                    val content = data.copyOfRange(headerEnd + 4, next)
                    val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }.orEmpty()
                    val name = attribute(disposition, "name")
                    val fileName = attribute(disposition, "filename")
                    if (name != null) {
                        if (fileName != null) {
                            val partType = headers.firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }
                                ?.substringAfter(':')?.trim() ?: "application/octet-stream"
                            files[name] = UploadedFile(fileName, partType, content)
                        } else {
                            fields[name] = String(content, Charsets.UTF_8)
                        }
                    }
                }
                start = next
            }
            return FormBody(fields, files)
        }

        private fun attribute(header: String, name: String): String? =
            Regex("""(?:^|;)\s*$name="([^"]*)"""", RegexOption.IGNORE_CASE).find(header)?.groupValues?.get(1)

        private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
            outer@ for (i in from..data.size - pattern.size) {
                for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
                return i
            }
            return -1
        }
    }
}
