/*
 * Builds result objects for web-view operations, encoding each failure as a negative integer made
 * of a kit part, a contents part and a local error number, and resolving a readable message from
 * that integer. makeResultCode does the encoding. getErrorMessage reverses it by first matching
 * the contents-specific constants and then reading the last three decimal digits as a shared error
 * number. Callers go through the companion create, which caches one Factory per contents number in
 * a shared SparseArray. The Factory assembles the message from an optional deep-link marker, a
 * prefix and a formatted template.
 */
package com.zalvovan.uiview

import android.util.SparseArray

import com.zalvovan.uiview.contents.ChannelConnectGlobal
import com.zalvovan.uiview.contents.ChinaRNAuthGlobal
import com.zalvovan.uiview.contents.ForumGlobal
import com.zalvovan.uiview.contents.NoticeGlobal
import com.zalvovan.uiview.contents.SelfCertificationGlobal

/**
 * Carries a numeric result, a readable message and an optional payload, where a negative
 * resultCode marks a failure.
 */
class WebViewResult(
  val resultCode: Int,
  val message: String,
  val data: Any? = null
) {

  /**
   * Zero counts as success, so RESULT_CODE_OK passes. Any code that makeResultCode builds from a
   * non-negative error number and contents number with the default kit is negative and fails.
   */
  val isSuccess: Boolean = resultCode >= 0

  /**
   * Builds results for one contents number. Its prefix is the fallback used when a call passes an
   * empty prefix.
   */
  class Factory(
    val contentsCode: Int,
    val prefix: String = ""
  ) {
    /**
     * kitCode only changes the kit part during encoding, and a null errorMessage selects the
     * default template for the final resultCode.
     */
    fun create(
      code: Int,
      kitCode: Int? = null,
      fromDeepLink: Boolean = false,
      data: Any? = null,
      extraEntityId: String = "",
      prefix: String = "",
      errorMessage: String? = null
    ): WebViewResult {
      // A code that is already a full result code passes through unchanged.
      val resultCode = WebViewResult.makeResultCode(code, contentsCode, kitCode)
      val message = StringBuilder().apply {
        // The message is built as deep-link marker, then prefix, then formatted template, for
        // example "Deeplink | " + "" + "Occurred network error".
        append(if (fromDeepLink) "Deeplink | " else "")
        // A non-empty per-call prefix replaces the factory's own prefix rather than being added to
        // it.
        if (prefix.isNotEmpty()) {
          append(prefix)
        } else {
          append(this@Factory.prefix)
        }
        // The template's %s, if any, receives extraEntityId. Templates without %s ignore it, and an
        // empty extraEntityId leaves "%s" replaced by nothing.
        append(
          String.format(
            errorMessage ?: WebViewResult.getErrorMessage(resultCode),
            extraEntityId
          )
        )
      }.toString()
      return WebViewResult(resultCode, message, data)
    }
  }

  companion object {

    /**
     * Default kit part, used by makeResultCode whenever kitCode is null.
     */
    private const val KIT_CODE = 65
    /**
     * Shared local error numbers 0 to 16. getErrorMessage recognises them from the last three
     * digits of any result code that matches no contents-specific constant.
     */
    @JvmStatic
    val ERROR_CODE_UNKNOWN = 0
    @JvmStatic
    val ERROR_CODE_NOT_SIGN_IN = 1
    @JvmStatic
    val ERROR_CODE_EMPTY_URL = 2
    @JvmStatic
    val ERROR_CODE_NOT_CREATE_SESSION = 3
    @JvmStatic
    val ERROR_CODE_JSON_PARSING_FAILED = 4
    @JvmStatic
    val ERROR_CODE_IS_NOT_SHOW_TODAY = 5
    @JvmStatic
    val ERROR_CODE_SKIP = 6
    @JvmStatic
    val ERROR_CODE_INVALID_LOCATION = 7
    @JvmStatic
    val ERROR_CODE_ALREADY_SHOWING = 8
    @JvmStatic
    val ERROR_CODE_ALREADY_CALLED_SHOW = 9
    @JvmStatic
    val ERROR_CODE_ACTIVITY_IS_FINISHING = 10
    @JvmStatic
    val ERROR_CODE_EMPTY_DEEPLINK_PATH = 11
    @JvmStatic
    val ERROR_CODE_UNDEFINED_DEEPLINK_PATH = 12
    @JvmStatic
    val ERROR_CODE_NETWORK_ERROR = 13
    @JvmStatic
    val ERROR_CODE_FAILED_RESPONSE = 14
    @JvmStatic
    val ERROR_CODE_EMPTY_PID = 15
    @JvmStatic
    val ERROR_CODE_EMPTY_GAME_CODE = 16

    @JvmStatic
    val RESULT_CODE_OK = 0
    /**
     * Shared success instance with an empty message.
     */
    @JvmStatic
    val RESULT_OK: WebViewResult = WebViewResult(RESULT_CODE_OK, "")

    /**
     * Contents-specific codes reuse local numbers such as 101 across contents and stay distinct
     * only because the contents part differs. They start at 101, above the shared range 0 to 16.
     */
    @JvmStatic
    val RESULT_CODE_NOTICE_EMPTY =
      makeResultCode(101, NoticeGlobal.contentsCode)
    @JvmStatic
    val RESULT_CODE_FORUM_CAFE_NOT_EXIST =
      makeResultCode(101, ForumGlobal.contentsCode)
    @JvmStatic
    val RESULT_CODE_FORUM_INVALID_FORUM_TYPE =
      makeResultCode(103, ForumGlobal.contentsCode)
    @JvmStatic
    val RESULT_CODE_FORUM_EMPTY_GUILD_ID =
      makeResultCode(104, ForumGlobal.contentsCode)
    @JvmStatic
    val RESULT_CODE_CHANNEL_CONNECT_DEFAULT_LOCATION_DISABLED =
      makeResultCode(101, ChannelConnectGlobal.contentsCode)
    @JvmStatic
    val RESULT_CODE_CHANNEL_CONNECT_IMPRESSION_EXCEED =
      makeResultCode(102, ChannelConnectGlobal.contentsCode)
    @JvmStatic
    val RESULT_CODE_CHANNEL_CONNECT_ALREADY_SHOWN_TODAY =
      makeResultCode(103, ChannelConnectGlobal.contentsCode)
    @JvmStatic
    val RESULT_CODE_CHANNEL_CONNECT_ALREADY_GET_ALL_REWARD =
      makeResultCode(104, ChannelConnectGlobal.contentsCode)
    @JvmStatic
    val RESULT_CODE_CHANNEL_CONNECT_NOT_GUEST =
      makeResultCode(105, ChannelConnectGlobal.contentsCode)
    @JvmStatic
    val RESULT_CODE_CHANNEL_CONNECT_GUEST_LOCATION_DISABLED =
      makeResultCode(106, ChannelConnectGlobal.contentsCode)
    @JvmStatic
    val RESULT_CODE_SELF_CERTIFICATION_CANCELED =
      makeResultCode(101, SelfCertificationGlobal.contentsCode)
    @JvmStatic
    val RESULT_CODE_SELF_CERTIFICATION_FAILED =
      makeResultCode(102, SelfCertificationGlobal.contentsCode)
    @JvmStatic
    val RESULT_CODE_CHINA_RN_AUTH_EMPTY_AUTH_DATA =
      makeResultCode(101, ChinaRNAuthGlobal.contentsCode)
    @JvmStatic
    val RESULT_CODE_CHINA_RN_AUTH_EMPTY_INSTRUCTION =
      makeResultCode(102, ChinaRNAuthGlobal.contentsCode)

    /**
     * Holds one cached Factory per contents number, filled lazily by create. Factories created
     * there always have an empty prefix, so only the per-call prefix has any effect.
     */
    private val factories = SparseArray<Factory>()

    /**
     * Looks up or creates the factory for contentsNum and forwards the call. The value passed as
     * format becomes the argument that fills the template's %s.
     */
    @JvmStatic
    fun create(
      errorCode: Int,
      contentsNum: Int,
      kitCode: Int? = null,
      fromDeepLink: Boolean = false,
      data: Any? = null,
      format: String = "",
      prefix: String = "",
      errorMessage: String = ""
    ): WebViewResult {
      var factory = factories[contentsNum]
      if (factory == null) {
        // Reading the entry back right after append gives a non-null factory for the !! below.
        factories.append(
          contentsNum, Factory(
            contentsCode = contentsNum
          )
        )
        factory = factories[contentsNum]!!
      }
      return factory.create(
        errorCode,
        kitCode,
        fromDeepLink,
        data,
        format,
        prefix,
        // An empty message falls back to the default message of the result code
        if (errorMessage.isEmpty()) null else errorMessage
      )
    }

    /**
     * Encodes a local error number as baseCode - errorCode, where baseCode is -(kit * 100000 +
     * contentsNum * 1000). Example: kit 65, contentsNum 3 and errorCode 101 give baseCode
     * -6,503,000 and result -6,503,101.
     */
    @JvmStatic
    fun makeResultCode(errorCode: Int, contentsNum: Int, kitCode: Int? = null): Int {
      val firstHash = (kitCode ?: KIT_CODE) * 100000 + contentsNum * 1000
      val baseCode = firstHash * -1
      // An errorCode below baseCode is taken as already encoded. For example, -6,503,101 against
      // baseCode -6,503,000 is returned as it is, so encoding an encoded code again leaves it
      // unchanged.
      return if (errorCode >= baseCode) {
        baseCode - errorCode
      } else {
        errorCode
      }
    }

    /**
     * @param resultCode is negative
     * @return Error message
     */
    @JvmStatic
    fun getErrorMessage(resultCode: Int): String {
      // Positive codes have no message. Zero and negative codes are checked against the
      // contents-specific constants first, so those take priority over the shared table.
      return if (resultCode > 0) {
        ""
      } else when (resultCode) {
        // Specific error code
        RESULT_CODE_NOTICE_EMPTY -> {
          "Notice count is 0"
        }
        RESULT_CODE_FORUM_CAFE_NOT_EXIST -> {
          "Cafe not exist :\n%s"
        }
        RESULT_CODE_FORUM_INVALID_FORUM_TYPE -> {
          "Invalid forum type (%s)"
        }
        RESULT_CODE_FORUM_EMPTY_GUILD_ID -> {
          "guildId is null or empty"
        }
        RESULT_CODE_CHANNEL_CONNECT_DEFAULT_LOCATION_DISABLED -> {
          "Default popup disabled"
        }
        RESULT_CODE_CHANNEL_CONNECT_IMPRESSION_EXCEED -> {
          "Max impressions exceeded (%s)"
        }
        RESULT_CODE_CHANNEL_CONNECT_ALREADY_SHOWN_TODAY -> {
          "Already shown today"
        }
        RESULT_CODE_CHANNEL_CONNECT_ALREADY_GET_ALL_REWARD -> {
          "Already got all reward"
        }
        RESULT_CODE_CHANNEL_CONNECT_NOT_GUEST -> {
          "Not guest"
        }
        RESULT_CODE_CHANNEL_CONNECT_GUEST_LOCATION_DISABLED -> {
          "Guest popup disabled"
        }
        RESULT_CODE_SELF_CERTIFICATION_CANCELED -> {
          "Canceled self certification"
        }
        RESULT_CODE_SELF_CERTIFICATION_FAILED -> {
          "Failed self certification"
        }
        RESULT_CODE_CHINA_RN_AUTH_EMPTY_AUTH_DATA -> {
          "authData is null or empty"
        }
        RESULT_CODE_CHINA_RN_AUTH_EMPTY_INSTRUCTION -> {
          "instruction is null or empty"
        }
        else -> {
          // Common error code
          var code = resultCode.toString()
          // Keeps the last three characters of the decimal text, which for a full code are its
          // local error number. For example, -6503013 gives "013", which is 13 and "Occurred
          // network error".
          if (code.length > 3) {
            code = code.substring(code.length - 3)
          }
          // Text that does not parse falls back to 0, which selects the unknown-error message.
          val errorCode = try {
            code.toInt()
          } catch (e: NumberFormatException) {
            0
          }
          // Local numbers outside 0 to 16, such as 101 paired with a contents number that has no
          // specific constant, give "Unknown message". Short codes like -5 keep the minus sign,
          // parse as -5 and land there too.
          when (errorCode) {
            ERROR_CODE_UNKNOWN -> {
              "Unknown error occurred"
            }
            ERROR_CODE_NOT_SIGN_IN -> {
              "Not authorized. Please call Session.getInstance().signIn()"
            }
            ERROR_CODE_EMPTY_URL -> {
              "Url is null or empty"
            }
            ERROR_CODE_NOT_CREATE_SESSION -> {
              "Can't find activity. Please call Session.createSession"
            }
            ERROR_CODE_JSON_PARSING_FAILED -> {
              "Json parsing failed, : \n%s"
            }
            ERROR_CODE_IS_NOT_SHOW_TODAY -> {
              "Not show today"
            }
            ERROR_CODE_SKIP -> {
              "Skipped WebView. (%s)"
            }
            ERROR_CODE_INVALID_LOCATION -> {
              "Invalid location. (%s)"
            }
            ERROR_CODE_ALREADY_SHOWING -> {
              "WebView already showing"
            }
            ERROR_CODE_ALREADY_CALLED_SHOW -> {
              "Already called show(). Waiting for createSession..."
            }
            ERROR_CODE_ACTIVITY_IS_FINISHING -> {
              "Activity is finishing"
            }
            ERROR_CODE_EMPTY_DEEPLINK_PATH -> {
              "Deeplink path is null or empty"
            }
            ERROR_CODE_UNDEFINED_DEEPLINK_PATH -> {
              "Undefined deeplink path"
            }
            ERROR_CODE_NETWORK_ERROR -> {
              "Occurred network error"
            }
            ERROR_CODE_FAILED_RESPONSE -> {
              "Received failed response : %s"
            }
            ERROR_CODE_EMPTY_PID -> {
              "pid is null or empty"
            }
            ERROR_CODE_EMPTY_GAME_CODE -> {
              "gameCode is null or empty"
            }
            else -> {
              "Unknown message"
            }
          }
        }
      }
    }

  }
}
