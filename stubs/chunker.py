"""Stand-in code shared by stubs/cabocha and stubs/knp (CaboCha and KNP are not served here).

Groups the morphemes of one sentence into chunks (bunsetsu) and gives each chunk its head.
A morpheme is a dict with: pos, subpos, form (conjugation form), base; MeCab's IPA and Juman
part-of-speech names are both understood.
"""

PARTICLES = ("助詞",)
AUXILIARIES = ("助動詞", "判定詞")
SYMBOLS = ("記号", "特殊")
HEAD_PARTICLES = ("格助詞", "係助詞", "接続助詞")


def is_symbol(m):
    return m["pos"] in SYMBOLS


def stays_in_chunk(prev, m):
    """True when m continues the chunk that prev is in."""
    if m["pos"] in PARTICLES + AUXILIARIES + SYMBOLS:
        return True
    if m["pos"] == "接尾辞" or m["subpos"] in ("接尾", "非自立"):
        return True
    if m["base"] == "する" and prev["subpos"] in ("サ変接続", "サ変名詞"):
        return True
    # a content word starts a chunk after a particle, an auxiliary, punctuation or a verb
    return prev["pos"] not in PARTICLES + AUXILIARIES + SYMBOLS + ("動詞",)


def chunk(morphemes):
    chunks = []
    for m in morphemes:
        if chunks and stays_in_chunk(chunks[-1][-1], m):
            chunks[-1].append(m)
        else:
            chunks.append([m])
    return chunks


def last_word(chunk_):
    words = [m for m in chunk_ if not is_symbol(m)]
    return words[-1] if words else chunk_[-1]


def has_predicate(chunk_):
    return any(m["pos"] in ("動詞", "形容詞") for m in chunk_)


def heads(chunks):
    """The index of the chunk that each chunk depends on; -1 for the last."""
    result = []
    for i, c in enumerate(chunks):
        if i == len(chunks) - 1:
            result.append(-1)
            continue
        last = last_word(c)
        head = i + 1
        if ((last["pos"] == "助詞" and (last["subpos"] in HEAD_PARTICLES or last["base"] in ("は", "も")))
                or (last["pos"] == "動詞" and "連用" in last["form"])):
            later = [j for j in range(i + 1, len(chunks)) if has_predicate(chunks[j])]
            head = later[0] if later else len(chunks) - 1
        result.append(head)
    return result
