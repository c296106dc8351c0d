/*
 * Plain stand-in for libdcsec, the native half of com.dc.ee.dcsecurity.DcSecurity, which no
 * registry serves. It does a real key exchange and a real symmetric cipher, and the stand-in
 * gateway (com.dianchu.chaosgateway.server.StandInGateway) does the same in Java:
 *
 * - Key exchange: finite-field Diffie-Hellman over the public 2048-bit MODP prime of RFC 3526
 *   (group 14), generator 2. Each object draws a 256-bit private exponent from /dev/urandom.
 *   Public keys travel as 512 lower-case hex digits (big-endian, zero-padded).
 * - Key: SHA-256 of the shared secret g^(ab) mod p written as 256 big-endian bytes.
 * - Cipher: output = 16-byte random nonce || data XOR keystream, where keystream block i (32
 *   bytes) is SHA-256(key || nonce || i as 4 big-endian bytes).
 *
 * Every call returns "" on success with the result in slot 0 of the out array, or an error text.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o target/native/libdcsec.so stubs/native/dcsec.c
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LIMBS 64            /* 2048 bits in 32-bit limbs, least significant first */
#define BYTES (LIMBS * 4)
#define PRIV_BYTES 32
#define NONCE_BYTES 16

static const char *PRIME_HEX =
    "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A0879"
    "8E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B"
    "0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA4836"
    "1C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804"
    "F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6"
    "955817183995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF";
static const uint32_t GENERATOR = 2;

/* ---------------------------------------------------------------- SHA-256 (FIPS 180-4) */

typedef struct {
    uint32_t h[8];
    uint64_t len;
    uint8_t buf[64];
    size_t used;
} sha256_ctx;

static const uint32_t K256[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(sha256_ctx *c, const uint8_t *p) {
    uint32_t w[64], a, b, cc, d, e, f, g, h;
    int i;
    for (i = 0; i < 16; i++)
        w[i] = ((uint32_t)p[i * 4] << 24) | ((uint32_t)p[i * 4 + 1] << 16) |
               ((uint32_t)p[i * 4 + 2] << 8) | p[i * 4 + 3];
    for (i = 16; i < 64; i++) {
        uint32_t s0 = ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3);
        uint32_t s1 = ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10);
        w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }
    a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3];
    e = c->h[4]; f = c->h[5]; g = c->h[6]; h = c->h[7];
    for (i = 0; i < 64; i++) {
        uint32_t t1 = h + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K256[i] + w[i];
        uint32_t t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & cc) ^ (b & cc));
        h = g; g = f; f = e; e = d + t1;
        d = cc; cc = b; b = a; a = t1 + t2;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d;
    c->h[4] += e; c->h[5] += f; c->h[6] += g; c->h[7] += h;
}

static void sha256_init(sha256_ctx *c) {
    static const uint32_t iv[8] = {0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a,
                                   0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19};
    memcpy(c->h, iv, sizeof(iv));
    c->len = 0;
    c->used = 0;
}

static void sha256_update(sha256_ctx *c, const uint8_t *p, size_t n) {
    c->len += n;
    while (n > 0) {
        size_t take = 64 - c->used;
        if (take > n) take = n;
        memcpy(c->buf + c->used, p, take);
        c->used += take;
        p += take;
        n -= take;
        if (c->used == 64) {
            sha256_block(c, c->buf);
            c->used = 0;
        }
    }
}

static void sha256_final(sha256_ctx *c, uint8_t out[32]) {
    uint64_t bits = c->len * 8;
    uint8_t pad = 0x80, zero = 0, lenb[8];
    int i;
    sha256_update(c, &pad, 1);
    while (c->used != 56) sha256_update(c, &zero, 1);
    for (i = 0; i < 8; i++) lenb[i] = (uint8_t)(bits >> (56 - 8 * i));
    sha256_update(c, lenb, 8);
    for (i = 0; i < 8; i++) {
        out[i * 4] = (uint8_t)(c->h[i] >> 24);
        out[i * 4 + 1] = (uint8_t)(c->h[i] >> 16);
        out[i * 4 + 2] = (uint8_t)(c->h[i] >> 8);
        out[i * 4 + 3] = (uint8_t)c->h[i];
    }
}

/* ---------------------------------------------------------------- 2048-bit arithmetic */

typedef struct {
    uint32_t p[LIMBS];
    uint32_t r2[LIMBS];     /* R^2 mod p, R = 2^2048 */
    uint32_t n0inv;         /* -p^-1 mod 2^32 */
} group_t;

static group_t GROUP;

static int cmp(const uint32_t *a, const uint32_t *b) {
    int i;
    for (i = LIMBS - 1; i >= 0; i--) {
        if (a[i] != b[i]) return a[i] > b[i] ? 1 : -1;
    }
    return 0;
}

static uint32_t sub_in_place(uint32_t *a, const uint32_t *b) {
    uint64_t borrow = 0;
    int i;
    for (i = 0; i < LIMBS; i++) {
        uint64_t d = (uint64_t)a[i] - b[i] - borrow;
        a[i] = (uint32_t)d;
        borrow = (d >> 63) & 1;
    }
    return (uint32_t)borrow;
}

/* Parses up to 512 hex digits (big-endian) into limbs; returns 0 on a bad digit or overflow. */
static int from_hex(const char *s, uint32_t *out) {
    size_t n = strlen(s), i;
    memset(out, 0, BYTES);
    if (n == 0 || n > BYTES * 2) return 0;
    for (i = 0; i < n; i++) {
        char ch = s[n - 1 - i];
        uint32_t v;
        if (ch >= '0' && ch <= '9') v = (uint32_t)(ch - '0');
        else if (ch >= 'a' && ch <= 'f') v = (uint32_t)(ch - 'a' + 10);
        else if (ch >= 'A' && ch <= 'F') v = (uint32_t)(ch - 'A' + 10);
        else return 0;
        out[i / 8] |= v << (4 * (i % 8));
    }
    return 1;
}

static void to_hex(const uint32_t *a, char *out /* BYTES*2+1 */) {
    static const char *digits = "0123456789abcdef";
    int i;
    for (i = 0; i < BYTES * 2; i++) {
        int nib = BYTES * 2 - 1 - i;
        out[i] = digits[(a[nib / 8] >> (4 * (nib % 8))) & 0xf];
    }
    out[BYTES * 2] = 0;
}

static void to_bytes(const uint32_t *a, uint8_t *out /* BYTES */) {
    int i;
    for (i = 0; i < BYTES; i++) out[BYTES - 1 - i] = (uint8_t)(a[i / 4] >> (8 * (i % 4)));
}

/* Montgomery product a*b*R^-1 mod p (CIOS), inputs below p. */
static void mont_mul(const uint32_t *a, const uint32_t *b, uint32_t *out) {
    uint32_t t[LIMBS + 2];
    int i, j;
    memset(t, 0, sizeof(t));
    for (i = 0; i < LIMBS; i++) {
        uint64_t c = 0, s;
        uint32_t m;
        for (j = 0; j < LIMBS; j++) {
            s = (uint64_t)t[j] + (uint64_t)a[j] * b[i] + c;
            t[j] = (uint32_t)s;
            c = s >> 32;
        }
        s = (uint64_t)t[LIMBS] + c;
        t[LIMBS] = (uint32_t)s;
        t[LIMBS + 1] = (uint32_t)(s >> 32);

        m = t[0] * GROUP.n0inv;
        s = (uint64_t)t[0] + (uint64_t)m * GROUP.p[0];
        c = s >> 32;
        for (j = 1; j < LIMBS; j++) {
            s = (uint64_t)t[j] + (uint64_t)m * GROUP.p[j] + c;
            t[j - 1] = (uint32_t)s;
            c = s >> 32;
        }
        s = (uint64_t)t[LIMBS] + c;
        t[LIMBS - 1] = (uint32_t)s;
        t[LIMBS] = t[LIMBS + 1] + (uint32_t)(s >> 32);
    }
    if (t[LIMBS] != 0 || cmp(t, GROUP.p) >= 0) sub_in_place(t, GROUP.p);
    memcpy(out, t, BYTES);
}

/* Runs once when the library loads, before any Java call can reach the group. */
__attribute__((constructor)) static void group_init(void) {
    uint32_t x[LIMBS], inv = 1;
    int i;
    from_hex(PRIME_HEX, GROUP.p);
    /* Newton iteration for p^-1 mod 2^32 */
    for (i = 0; i < 5; i++) inv *= 2 - GROUP.p[0] * inv;
    GROUP.n0inv = (uint32_t)(0 - inv);
    /* R^2 mod p by doubling 1 a total of 2 * 2048 times */
    memset(x, 0, sizeof(x));
    x[0] = 1;
    for (i = 0; i < 2 * LIMBS * 32; i++) {
        uint32_t carry = x[LIMBS - 1] >> 31;
        int j;
        for (j = LIMBS - 1; j > 0; j--) x[j] = (x[j] << 1) | (x[j - 1] >> 31);
        x[0] <<= 1;
        if (carry || cmp(x, GROUP.p) >= 0) sub_in_place(x, GROUP.p);
    }
    memcpy(GROUP.r2, x, sizeof(x));
}

/* out = base^exp mod p, exp given as big-endian bytes */
static void mod_exp(const uint32_t *base, const uint8_t *exp, size_t exp_len, uint32_t *out) {
    uint32_t one[LIMBS], bm[LIMBS], acc[LIMBS];
    size_t i;
    int bit;
    memset(one, 0, sizeof(one));
    one[0] = 1;
    mont_mul(base, GROUP.r2, bm);
    mont_mul(one, GROUP.r2, acc);
    for (i = 0; i < exp_len; i++) {
        for (bit = 7; bit >= 0; bit--) {
            mont_mul(acc, acc, acc);
            if ((exp[i] >> bit) & 1) mont_mul(acc, bm, acc);
        }
    }
    mont_mul(acc, one, out);
}

static int random_bytes(uint8_t *out, size_t n) {
    FILE *f = fopen("/dev/urandom", "rb");
    size_t got;
    if (f == NULL) return 0;
    got = fread(out, 1, n, f);
    fclose(f);
    return got == n;
}

/* ---------------------------------------------------------------- the security object */

typedef struct {
    uint8_t priv[PRIV_BYTES];
    uint32_t pub[LIMBS];
    uint8_t key[32];
    int has_key;
} dcsec_t;

static void keystream_xor(const uint8_t key[32], const uint8_t *nonce, const uint8_t *in,
                          uint8_t *out, size_t n) {
    uint8_t block[32];
    uint32_t counter = 0;
    size_t off = 0, i;
    while (off < n) {
        sha256_ctx c;
        uint8_t cnt[4];
        cnt[0] = (uint8_t)(counter >> 24); cnt[1] = (uint8_t)(counter >> 16);
        cnt[2] = (uint8_t)(counter >> 8); cnt[3] = (uint8_t)counter;
        sha256_init(&c);
        sha256_update(&c, key, 32);
        sha256_update(&c, nonce, NONCE_BYTES);
        sha256_update(&c, cnt, 4);
        sha256_final(&c, block);
        for (i = 0; i < 32 && off < n; i++, off++) out[off] = in[off] ^ block[i];
        counter++;
    }
}

static dcsec_t *handle(jlong h) { return (dcsec_t *)(intptr_t)h; }

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

JNIEXPORT jstring JNICALL Java_com_dc_ee_dcsecurity_DcSecurity_getVersion(JNIEnv *env, jclass cls) {
    return str(env, "dcsec-standin-1 (dh-modp2048, sha256-ctr)");
}

JNIEXPORT jlong JNICALL Java_com_dc_ee_dcsecurity_DcSecurity_newDcSecurity(JNIEnv *env, jclass cls) {
    dcsec_t *s = (dcsec_t *)calloc(1, sizeof(dcsec_t));
    uint32_t g[LIMBS];
    if (s == NULL) return 0;
    if (!random_bytes(s->priv, PRIV_BYTES)) {
        free(s);
        return 0;
    }
    memset(g, 0, sizeof(g));
    g[0] = GENERATOR;
    mod_exp(g, s->priv, PRIV_BYTES, s->pub);
    return (jlong)(intptr_t)s;
}

JNIEXPORT void JNICALL Java_com_dc_ee_dcsecurity_DcSecurity_deleteDcSecurity(JNIEnv *env, jclass cls, jlong h) {
    dcsec_t *s = handle(h);
    if (s != NULL) {
        memset(s, 0, sizeof(dcsec_t));
        free(s);
    }
}

JNIEXPORT jstring JNICALL Java_com_dc_ee_dcsecurity_DcSecurity_getSelfPublicKey(JNIEnv *env, jclass cls, jlong h,
                                                                               jobjectArray out) {
    dcsec_t *s = handle(h);
    char hex[BYTES * 2 + 1];
    if (s == NULL) return str(env, "dcsec: no native object");
    if (out == NULL || (*env)->GetArrayLength(env, out) < 1) return str(env, "dcsec: no out slot");
    to_hex(s->pub, hex);
    (*env)->SetObjectArrayElement(env, out, 0, str(env, hex));
    return str(env, "");
}

JNIEXPORT jstring JNICALL Java_com_dc_ee_dcsecurity_DcSecurity_putRemotePublicKey(JNIEnv *env, jclass cls, jlong h,
                                                                                 jstring key) {
    dcsec_t *s = handle(h);
    uint32_t remote[LIMBS], shared[LIMBS], pm1[LIMBS], one[LIMBS];
    uint8_t secret[BYTES];
    const char *chars;
    int ok;
    sha256_ctx c;
    if (s == NULL) return str(env, "dcsec: no native object");
    if (key == NULL) return str(env, "dcsec: remote public key is null");
    chars = (*env)->GetStringUTFChars(env, key, NULL);
    ok = from_hex(chars, remote);
    (*env)->ReleaseStringUTFChars(env, key, chars);
    if (!ok) return str(env, "dcsec: remote public key is not hex");
    /* the key must lie in [2, p-2] */
    memcpy(pm1, GROUP.p, BYTES);
    memset(one, 0, sizeof(one));
    one[0] = 1;
    sub_in_place(pm1, one);
    if (cmp(remote, one) <= 0 || cmp(remote, pm1) >= 0) return str(env, "dcsec: remote public key out of range");

    mod_exp(remote, s->priv, PRIV_BYTES, shared);
    to_bytes(shared, secret);
    sha256_init(&c);
    sha256_update(&c, secret, BYTES);
    sha256_final(&c, s->key);
    s->has_key = 1;
    return str(env, "");
}

/* What keeps encrypt or decrypt from running, or NULL when it can. */
static const char *cipher_args_error(JNIEnv *env, dcsec_t *s, jobjectArray out, jbyteArray content) {
    if (s == NULL) return "dcsec: no native object";
    if (!s->has_key) return "dcsec: no remote public key";
    if (content == NULL) return "dcsec: content is null";
    if (out == NULL || (*env)->GetArrayLength(env, out) < 1) return "dcsec: no out slot";
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_dc_ee_dcsecurity_DcSecurity_encrypt(JNIEnv *env, jclass cls, jlong h,
                                                                      jobjectArray out, jbyteArray content) {
    dcsec_t *s = handle(h);
    jsize n;
    uint8_t *buf;
    jbyteArray result;
    const char *err = cipher_args_error(env, s, out, content);
    if (err != NULL) return str(env, err);
    n = (*env)->GetArrayLength(env, content);
    buf = (uint8_t *)malloc((size_t)n + NONCE_BYTES + 1);
    if (buf == NULL) return str(env, "dcsec: out of memory");
    if (!random_bytes(buf, NONCE_BYTES)) {
        free(buf);
        return str(env, "dcsec: no random source");
    }
    (*env)->GetByteArrayRegion(env, content, 0, n, (jbyte *)(buf + NONCE_BYTES));
    keystream_xor(s->key, buf, buf + NONCE_BYTES, buf + NONCE_BYTES, (size_t)n);
    result = (*env)->NewByteArray(env, n + NONCE_BYTES);
    (*env)->SetByteArrayRegion(env, result, 0, n + NONCE_BYTES, (const jbyte *)buf);
    free(buf);
    (*env)->SetObjectArrayElement(env, out, 0, result);
    return str(env, "");
}

JNIEXPORT jstring JNICALL Java_com_dc_ee_dcsecurity_DcSecurity_decrypt(JNIEnv *env, jclass cls, jlong h,
                                                                      jobjectArray out, jbyteArray content) {
    dcsec_t *s = handle(h);
    jsize n;
    uint8_t *buf;
    jbyteArray result;
    const char *err = cipher_args_error(env, s, out, content);
    if (err != NULL) return str(env, err);
    n = (*env)->GetArrayLength(env, content);
    if (n < NONCE_BYTES) return str(env, "dcsec: ciphertext too short");
    buf = (uint8_t *)malloc((size_t)n + 1);
    if (buf == NULL) return str(env, "dcsec: out of memory");
    (*env)->GetByteArrayRegion(env, content, 0, n, (jbyte *)buf);
    keystream_xor(s->key, buf, buf + NONCE_BYTES, buf + NONCE_BYTES, (size_t)(n - NONCE_BYTES));
    result = (*env)->NewByteArray(env, n - NONCE_BYTES);
    (*env)->SetByteArrayRegion(env, result, 0, n - NONCE_BYTES, (const jbyte *)(buf + NONCE_BYTES));
    free(buf);
    (*env)->SetObjectArrayElement(env, out, 0, result);
    return str(env, "");
}
