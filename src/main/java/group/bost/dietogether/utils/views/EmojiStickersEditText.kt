package group.bost.dietogether.utils.views

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import com.vanniktech.emoji.EmojiEditText

/**
 * A [EmojiEditText] that accepts PNG stickers from the keyboard and passes the link URI of the committed
 * content, or an empty string if there is none, to the sticker listener.
 */
class EmojiStickersEditText : EmojiEditText {
    private var inputStickerListener: ((String) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection? {
        val inputConnection = super.onCreateInputConnection(editorInfo)

        /* This is where you specify what types of content you support. Only PNGs are supported. */
        EditorInfoCompat.setContentMimeTypes(editorInfo, arrayOf("image/png"))

        // The listener is read when content arrives, so setting it after the connection exists
        // still takes effect.
        val inputContentCommitCallback = InputConnectionCompat.OnCommitContentListener { inputContentInfoCompat, _, _ ->
            inputStickerListener?.invoke(inputContentInfoCompat.linkUri?.toString() ?: "")
            // Returning true reports the content as consumed to the keyboard.
            true
        }

        // The base class may return no connection; then nothing is wrapped and stickers never
        // reach the listener.
        return inputConnection?.let { InputConnectionCompat.createWrapper(it, editorInfo, inputContentCommitCallback) }
    }

    fun setOnInputStickerListener(inputStickerListener: ((String) -> Unit)?) {
        this.inputStickerListener = inputStickerListener
    }
}
